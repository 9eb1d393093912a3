/*
 * Tests binding a third-party login under MimoTestRunner, against the shared replacement server.
 * openBinding registers a QQ user on the server and maps its key "qq:<openId>" to that user. It
 * marks the device preferences as a third-party sign-in, opens the account tab, waits for the
 * prompt and accepts it, then builds the binding screen it started. Each test then drives that
 * screen and checks both the device preferences (uid, token) and the server's thirdParty map.
 */
package com.velmelio.mimo.activity;

import static com.velmelio.mimo.TestSupport.accountTab;
import static com.velmelio.mimo.TestSupport.data;
import static com.velmelio.mimo.TestSupport.idleUntil;
import static com.velmelio.mimo.TestSupport.next;
import static com.velmelio.mimo.TestSupport.server;
import static com.velmelio.mimo.TestSupport.signedIn;
import static com.velmelio.mimo.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a third-party login to an account, from the account tab's prompt. */
@RunWith(MimoTestRunner.class)
public class BindingJobTest {

    /** A QQ login signed in on the device; the account tab prompts to bind it, and the prompt is accepted. */
    private ThridLoginBindingActivity openBinding(String openId) {
        // The QQ user gets an empty password, since it signs in only through the third-party key.
        Store.User qq = signedIn(openId + "_qq@photoprint.example", "");
        qq.nickName = "QQ用户";
        // This map is what binding rewrites; the tests read it back afterwards.
        server().account.thirdParty.put("qq:" + openId, qq);
        // unionid holds the openId and isThirdLogin overrides the false that signedIn wrote.
        data().edit().putString("unionid", openId).putBoolean("isThirdLogin", true).commit();
        GetApp.isDialog = true;
        MimoActivity main = accountTab();
        // The prompt shows only after the account tab's own work, so the test waits for a dialog
        // that holds the binding button.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_Binding) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_Binding).performClick();
        return next(main, ThridLoginBindingActivity.class);
    }

    @Test
    public void bindsTheLoginToAnExistingAccount() {
        // The existing account is made first; its credentials are typed into the binding screen.
        Store.User account = server().store.addUser("b8-mimo@example.com", "secret1");
        ThridLoginBindingActivity binding = openBinding("b8oid1");
        type(binding, R.id.et_UserName, "b8-mimo@example.com");
        type(binding, R.id.et_Password, "secret1");
        binding.findViewById(R.id.login_btn).performClick();
        idleUntil(binding::isFinishing);

        // After binding, the device is signed in as the existing account: its uid is stored, the
        // stored token maps to it on the server, and the QQ key now points to it instead of the QQ
        // user.
        assertEquals(String.valueOf(account.id), data().getString("uid", ""));
        assertSame(account, server().store.tokens.get(data().getString("token", "")));
        assertSame(account, server().account.thirdParty.get("qq:b8oid1"));
    }

    @Test
    public void registersANewAccountByEmailAndBindsItButNotATakenEmail() {
        // This email is already taken, so the first registration attempt must fail.
        server().store.addUser("b8-taken@example.com", "secret1");
        ThridLoginBindingActivity binding = openBinding("b8oid2");
        binding.findViewById(R.id.tvRegister).performClick();
        RegisterAndBindingActivity register = next(binding, RegisterAndBindingActivity.class);
        register.findViewById(R.id.tv_email_rs).performClick();
        type(register, R.id.regist_EMedt, "b8-taken@example.com");
        type(register, R.id.regist_PWedt, "secret2");
        type(register, R.id.confirmPW, "secret2");
        register.findViewById(R.id.email_Register).performClick();
        // This toast is the app's message for a taken email; the register screen stays open.
        idleUntil(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // Only the email is retyped; the passwords typed before are still in their fields.
        type(register, R.id.regist_EMedt, "b8-new@example.cn");
        register.findViewById(R.id.email_Register).performClick();
        idleUntil(register::isFinishing);
        Store.User account = server().store.userByEmail("b8-new@example.cn");
        assertEquals(String.valueOf(account.id), data().getString("uid", ""));
        // The new account takes the QQ user's nickname.
        assertEquals("QQ用户", account.nickName);
        assertSame(account, server().account.thirdParty.get("qq:b8oid2"));
    }
}
