/*
 * Drives the login screen's jobs through the real activities under Robolectric and checks two
 * things: what the test server's store holds and what the app writes to its shared preferences.
 * Each test reaches LoginActivity through openLogin, fills fields with type and clicks a button.
 * It then waits with idleUntil for the screen to finish or for an expected toast, because results
 * arrive asynchronously. Success paths check that the saved token maps back to the same
 * Store.User, that a uid is kept and no password, and that the screen returns result code 2.
 * Failure paths check that the screen stays open and no token is saved.
 */
package com.velmelio.mimo.order;

import static com.velmelio.mimo.TestSupport.accountTab;
import static com.velmelio.mimo.TestSupport.data;
import static com.velmelio.mimo.TestSupport.idleUntil;
import static com.velmelio.mimo.TestSupport.next;
import static com.velmelio.mimo.TestSupport.server;
import static com.velmelio.mimo.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that start on the login screen: login by e-mail and password, third-party login (the stand-in
 * cancels), registration by e-mail or by phone with a code, forgotten password.
 */
@RunWith(MimoTestRunner.class)
public class LoginJobTest {

    /**
     * Starts from the account tab and clicks its R.id.id view; next then returns the LoginActivity
     * that click started, so each test begins on a login screen opened the way a user opens it.
     */
    private LoginActivity openLogin() {
        MimoActivity main = accountTab();
        main.findViewById(R.id.id).performClick();
        return next(main, LoginActivity.class);
    }

    /**
     * Both fields are typed before the click because the button reads them when pressed; an empty
     * string is typed as given, which is how the empty-field case is exercised.
     */
    private void login(LoginActivity login, String email, String password) {
        type(login, R.id.e_mail_edt, email);
        type(login, R.id.password_edt, password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void logsInFromTheAccountTab() {
        // The account is created on the server before the screen opens, so the credentials typed
        // below match an existing user.
        Store.User user = server().store.addUser("b1-login@example.com", "secret1");
        LoginActivity login = openLogin();
        login(login, "b1-login@example.com", "secret1");
        // Waiting for isFinishing means the success path has run and stored its values before the
        // assertions read the preferences.
        idleUntil(login::isFinishing);

        // assertSame, not just a non-empty check: the token saved under data must resolve in the
        // server's token map to this very user, so it is the token issued for this login.
        assertSame(user, server().store.tokens.get(data().getString("token", "")));
        assertEquals(String.valueOf(user.id), data().getString("uid", ""));
        assertTrue(data().getBoolean("islogin", false));
        // Only session values are persisted; the typed password must not be kept in the data
        // preferences.
        assertFalse(data().contains("password"));
        assertTrue(login.getSharedPreferences("COOKIE", Context.MODE_PRIVATE).getString("SID", "").startsWith("SID="));
        // Result code 2 is what a caller receives after a successful login; OrderJobTest hands
        // this same code back to the cart to resume its submit.
        assertEquals(2, shadowOf(login).getResultCode());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsToldAndNothingStored() {
        server().store.addUser("b1-wrong@example.com", "secret1");
        LoginActivity login = openLogin();
        login(login, "b1-wrong@example.com", "");
        // The empty password is refused on the device before any request, so the toast can be read
        // at once without waiting.
        assertEquals("邮箱或密码不能为空", ShadowToast.getTextOfLatestToast());

        // The wrong password does reach the server, so the test waits for the refusal toast; the
        // screen must stay open and no token be stored.
        login(login, "b1-wrong@example.com", "secret2");
        idleUntil(() -> "账号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(data().contains("token"));
    }

    @Test
    public void thirdPartyLoginCancelledLeavesTheScreenAndStoresNothing() {
        // The user count is taken first so the test can show that the cancelled third-party login
        // created no account.
        int users = server().store.users.size();
        LoginActivity login = openLogin();
        login.findViewById(R.id.qq_iv).performClick();
        // One idle pass of the main looper lets the cancel callback run and close the dialog it
        // showed before the checks below.
        ShadowLooper.idleMainLooper();

        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(data().contains("token"));
        assertEquals(users, server().store.users.size());
    }

    @Test
    public void registersByEmail() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.regist_EMedt, "b3-new@example.com");
        type(register, R.id.regist_PWedt, "secret1");
        // Both password fields carry the same value, so this exercises the success path and not
        // the mismatch rule.
        type(register, R.id.confirmPW, "secret1");
        register.findViewById(R.id.email_Register).performClick();
        idleUntil(register::isFinishing);

        // The account the app created is found by e-mail on the server, and its password must be
        // the one typed.
        Store.User user = server().store.userByEmail("b3-new@example.com");
        assertEquals("secret1", user.password);
        // Registering also signs the user in: the saved token resolves to the new user, no
        // password is kept, and result code 2 is returned as for login.
        assertSame(user, server().store.tokens.get(data().getString("token", "")));
        assertFalse(data().contains("password"));
        assertEquals(2, shadowOf(register).getResultCode());
    }

    @Test
    public void registeringATakenEmailIsRefused() {
        // The taken address is seeded with a different password from the one typed, so the last
        // check shows the existing account was not overwritten.
        server().store.addUser("b3-taken@example.com", "secret1");
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.regist_EMedt, "b3-taken@example.com");
        type(register, R.id.regist_PWedt, "other12");
        type(register, R.id.confirmPW, "other12");
        register.findViewById(R.id.email_Register).performClick();
        idleUntil(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(register.isFinishing());
        assertEquals("secret1", server().store.userByEmail("b3-taken@example.com").password);
    }

    @Test
    public void registersByPhoneWithTheCodeSentToIt() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // Switches the register screen to phone registration before the phone fields are filled.
        register.findViewById(R.id.tv_phone_rs).performClick();
        type(register, R.id.phone_User, "13800000031");
        register.findViewById(R.id.tv_Get_Code).performClick();
        // The server records a code for the number when it is requested; the test waits until it
        // exists and types that same code, so the code check passes.
        idleUntil(() -> server().account.codes.containsKey("13800000031"));
        type(register, R.id.phone_Code, server().account.codes.get("13800000031"));
        type(register, R.id.phone_PassWord, "secret1");
        type(register, R.id.phone_confirm_PW, "secret1");
        register.findViewById(R.id.phone_Register).performClick();
        idleUntil(register::isFinishing);

        // The account is looked up by phone; the app must save its uid and the phone number, again
        // without the password.
        Store.User user = server().account.account("13800000031");
        assertEquals(String.valueOf(user.id), data().getString("uid", ""));
        assertEquals("13800000031", data().getString("phone", ""));
        assertFalse(data().contains("password"));
    }

    @Test
    public void forgottenPasswordMailsTheAccountAndSaysWhereToLook() {
        // Only the b4-forgot address exists, so the first attempt with b4-nobody must be refused
        // with a toast and send no mail.
        server().store.addUser("b4-forgot@example.com", "secret1");
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgetpw).performClick();
        FindPassWordActivity find = next(login, FindPassWordActivity.class);
        type(find, R.id.e_mail_edt, "b4-nobody@example.com");
        find.findViewById(R.id.commitBtn).performClick();
        idleUntil(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));

        type(find, R.id.e_mail_edt, "b4-forgot@example.com");
        find.findViewById(R.id.commitBtn).performClick();
        // On a known address the find screen finishes and opens FindPassWordCActivity, whose
        // emailTV must name the address; the server's mails map shows a mail only for the existing
        // account.
        idleUntil(find::isFinishing);
        FindPassWordCActivity sent = next(find, FindPassWordCActivity.class);
        assertTrue(((TextView) sent.findViewById(R.id.emailTV)).getText().toString().contains("b4-forgot@example.com"));
        assertTrue(server().account.mails.containsKey("b4-forgot@example.com"));
        assertFalse(server().account.mails.containsKey("b4-nobody@example.com"));
    }
}
