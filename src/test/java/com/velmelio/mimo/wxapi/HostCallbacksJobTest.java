/*
 * Drives the app's WeChat, Weibo, pay-result and customer-service entry points under Robolectric,
 * where every answer comes from the stubbed SDKs rather than a real service. It checks the
 * callback screens are declared, feeds WXPayEntryActivity an intent carrying the stub's BaseResp
 * extras, then clicks through MimoActivity's account tab, reading toasts and started intents from
 * Robolectric shadows.
 */
package com.velmelio.mimo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.WBShareActivity;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.order.PaySuccessActivity;
import com.v5kf.client.ui.ClientChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens WeChat and Weibo answer through, and the share and chat stand-ins' callbacks. */
@RunWith(MimoTestRunner.class)
public class HostCallbacksJobTest {

    @Test
    public void hostScreensAreReachableAndStandInsEndInTheirCallbacks() {
        for (Class<?> host : new Class<?>[]{WXEntryActivity.class, WXPayEntryActivity.class, WBShareActivity.class}) {
            Intent sent = new Intent().setClassName(RuntimeEnvironment.getApplication(), host.getName());
            // resolveActivity gives null for a class the manifest does not declare, so this fails
            // for any screen WeChat or Weibo could not open.
            assertNotNull(host.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0));
        }
        // setup() runs create, start and resume, so isFinishing shows the entry screen closed
        // itself during that start-up.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        Robolectric.buildActivity(WBShareActivity.class).setup();

        // WeChat hands back a cancelled payment: the pay result screen shows a failure.
        Intent answer = new Intent().putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, -2);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        // The default true makes a missing Success extra fail the check instead of passing as
        // false.
        assertFalse(result.getBooleanExtra("Success", true));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        // The account tab's share ends in the cancel callback; its customer service opens one chat screen.
        MimoActivity main = Robolectric.buildActivity(MimoActivity.class).setup().get();
        main.findViewById(R.id.tab_account).performClick();
        main.findViewById(R.id.share).performClick();
        // The ShareAction stub calls onCancel with the first platform of the display list, so this
        // toast names SINA only while SINA is listed first.
        assertEquals("SINA 分享取消了", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.mRightBtn).performClick();
        assertEquals(ClientChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so null here shows the click
        // started exactly one screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
