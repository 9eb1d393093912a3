/*
 * Drives the account tab and the settings screen it opens through Robolectric, using the shared
 * TestSupport helpers for sign-in, stored data and the fake server. The first test signs a user
 * in, sets the user's nickname and points, and puts one cart row in the local database. It then
 * checks what the tab shows, logs out through the confirm dialog, and checks that the stored token
 * and the server's record of it are gone and the login screen follows. The second test flips two
 * settings switches, backs out, and checks the stored preferences and the result code. The tests
 * share no fields.
 */
package com.velmelio.mimo.fragment;

import static com.velmelio.mimo.TestSupport.accountTab;
import static com.velmelio.mimo.TestSupport.data;
import static com.velmelio.mimo.TestSupport.idleUntil;
import static com.velmelio.mimo.TestSupport.next;
import static com.velmelio.mimo.TestSupport.server;
import static com.velmelio.mimo.TestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.order.LoginActivity;
import com.velmelio.mimo.order.SettingActivity;
import com.velmelio.mimo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account tab (user info, cart count, logout) and the settings it opens. */
@RunWith(MimoTestRunner.class)
public class AccountTabJobTest {

    @Test
    public void showsTheUserAndTheCartCountThenLogsOut() {
        Store.User user = signedIn("b5-tab@example.com", "secret1");
        // These values are set before accountTab() opens the tab, so they are the ones the tab
        // later shows.
        user.nickName = "小米";
        user.points = 120;
        // The token is read now because logging out removes it from data(); the assertion on the
        // server's token map needs the old value.
        String token = data().getString("token", "");
        ContentValues book = new ContentValues();
        book.put("name", "my book");
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // The row holds only a name, and it is the only row the test adds to shopping_cart, so
        // cart_num is expected to read "1".
        db.insert("shopping_cart", null, book);
        MimoActivity main = accountTab();
        final TextView name = main.findViewById(R.id.id_tv);
        // The nickname appears only after some looper work, so the test waits for it; the points
        // and cart count are then read without waiting.
        idleUntil(() -> "小米".equals(name.getText().toString()));
        assertEquals("120", ((TextView) main.findViewById(R.id.remain)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.cart_num)).getText().toString());

        main.findViewById(R.id.account_cancel_layout).performClick();
        // Logging out needs a confirmation, and tapping confirm in the latest dialog is what
        // starts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Logout counts as finished once the "token" key has left the stored data.
        idleUntil(() -> !data().contains("token"));
        assertFalse(server().store.tokens.containsKey(token));
        next(main, LoginActivity.class);
    }

    @Test
    public void settingsToggleWifiOnlyUploadAndUpdates() {
        MimoActivity main = accountTab();
        main.findViewById(R.id.settings).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        // Each tap flips one switch; the assertions below pass only if wifi is stored as true and
        // update as false.
        settings.findViewById(R.id.siv_wifi).performClick();
        settings.findViewById(R.id.siv_update).performClick();
        settings.findViewById(R.id.back).performClick();

        SharedPreferences config = settings.getSharedPreferences("config", Context.MODE_PRIVATE);
        assertTrue(config.getBoolean("wifi", false));
        assertFalse(config.getBoolean("update", true));
        // Backing out of settings sets result code 2 and finishes the activity.
        assertEquals(2, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }
}
