/*
 * Drives the profile screen end to end against the test server: each test signs a user in, opens
 * the profile from the account tab, opens an editor from a row, types into it, then checks both
 * the row shown on return and the server's Store.User record. The shared info controller holds the
 * profile so the helpers can read its rows and start editors from it, so openProfile must run
 * before row, editor or backTo. After an editor closes, backTo cycles the profile through pause
 * and resume, then waits until the row shows the new text.
 */
package com.velmelio.mimo.order;

import static com.velmelio.mimo.TestSupport.accountTab;
import static com.velmelio.mimo.TestSupport.data;
import static com.velmelio.mimo.TestSupport.idleUntil;
import static com.velmelio.mimo.TestSupport.next;
import static com.velmelio.mimo.TestSupport.server;
import static com.velmelio.mimo.TestSupport.signedIn;
import static com.velmelio.mimo.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The profile (UserInfoActivity) and its editors, EditorUserInfoActivity and ChangePasswordActivity. */
@RunWith(MimoTestRunner.class)
public class UserInfoJobTest {

    /**
     * Set by openProfile and reused by row, editor and backTo, so every helper works on the same
     * profile instance.
     */
    private ActivityController<UserInfoActivity> info;

    /** The profile screen, opened from the account tab, once it shows the server's profile. */
    private UserInfoActivity openProfile(Store.User user) {
        // Giving the server a known nickname first makes the wait below a proof that the profile
        // was filled from the server rather than shown empty.
        user.nickName = "小王";
        MimoActivity main = accountTab();
        main.findViewById(R.id.id).performClick();
        // Built from the very intent the account tab started, so any extras it carries reach the
        // profile; setup runs it through create, start and resume.
        info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idleUntil(() -> row(R.id.userinfo_nickname).contains("小王"));
        return info.get();
    }

    /**
     * Reads a row's text from the current profile; only valid after openProfile, and a cast error
     * follows if the id is not a TextView.
     */
    private String row(int id) {
        return ((TextView) info.get().findViewById(id)).getText().toString();
    }

    private EditorUserInfoActivity editor(int rowId) {
        info.get().findViewById(rowId).performClick();
        // The row click has to come first, since next is handed the profile activity that the
        // click made start an editor.
        return next(info.get(), EditorUserInfoActivity.class);
    }

    /** Waits for the editor to close, comes back to the profile and waits until the row shows the new value. */
    private void backTo(EditorUserInfoActivity editor, int rowId, String shown) {
        idleUntil(editor::isFinishing);
        // The pause and resume stand in for coming back from the editor, giving the profile its
        // chance to refresh; without it the wait below would see stale text.
        info.pause().resume();
        idleUntil(() -> row(rowId).contains(shown));
    }

    @Test
    public void editsNicknameGenderBirthdayAndPassword() {
        // Each test uses its own address, so users created on the shared server never collide.
        Store.User user = signedIn("b6-edit@example.com", "secret1");
        openProfile(user);
        EditorUserInfoActivity name = editor(R.id.userinfo_nickname);
        type(name, R.id.et_Name, "小张");
        name.findViewById(R.id.btn_Modify_Name).performClick();
        backTo(name, R.id.userinfo_nickname, "小张");

        EditorUserInfoActivity gender = editor(R.id.userinfo_gender);
        // Choosing male saves with no confirm button; the profile then shows 男 and the server
        // stores gender "1", as asserted below.
        gender.findViewById(R.id.ll_Male).performClick();
        backTo(gender, R.id.userinfo_gender, "男");

        EditorUserInfoActivity birthday = editor(R.id.userinfo_birthday);
        birthday.findViewById(R.id.ll_Set_Birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1990, 4, 6) is 6 May 1990, which the profile shows
        // unpadded as 1990-5-6.
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work queued by the dialog's positive button run before the birthday is submitted.
        ShadowLooper.idleMainLooper();
        birthday.findViewById(R.id.btn_Modify_BirthDay).performClick();
        backTo(birthday, R.id.userinfo_birthday, "1990-5-6");
        // Checked after all three edits, so the server holds the final nickname and the gender
        // code together.
        assertEquals("小张", user.nickName);
        assertEquals("1", user.gender);

        EditorUserInfoActivity password = editor(R.id.userinfo_password);
        type(password, R.id.et_Used_PW, "secret1");
        type(password, R.id.et_New_PW, "secret2");
        type(password, R.id.et_Again_New_PW, "secret2");
        password.findViewById(R.id.btn_Modify_Password).performClick();
        // No backTo here: only the editor closing and the stored password are checked.
        idleUntil(password::isFinishing);
        assertEquals("secret2", user.password);
        // A changed password signs the device out.
        assertFalse(data().contains("token"));
    }

    @Test
    public void bindsAPhoneWithItsCodeAndMailsANewAddressButNotATakenOne() {
        Store.User user = signedIn("b6-mail@example.com", "secret1");
        // A second account already owns this address, so the first email attempt below must be
        // refused.
        server().store.addUser("b6-taken@example.com", "secret1");
        openProfile(user);
        EditorUserInfoActivity phone = editor(R.id.userinfo_phone);
        type(phone, R.id.et_phone, "13800000061");
        phone.findViewById(R.id.tv_Get_Code).performClick();
        // The code is taken from the server's record of sent codes, keyed by phone number, instead
        // of from a message.
        idleUntil(() -> server().account.codes.containsKey("13800000061"));
        type(phone, R.id.phone_Code, server().account.codes.get("13800000061"));
        phone.findViewById(R.id.btn_Verification_Phone).performClick();
        backTo(phone, R.id.userinfo_phone, "13800000061");

        final EditorUserInfoActivity email = editor(R.id.userinfo_email);
        type(email, R.id.et_Email, "b6-taken@example.com");
        email.findViewById(R.id.btn_Modify_Email).performClick();
        // The editor stays open after the refusal, so the same screen retries with a new address.
        idleUntil(() -> "该邮箱已被使用".equals(ShadowToast.getTextOfLatestToast()));
        type(email, R.id.et_Email, "b6-new@example.net");
        email.findViewById(R.id.btn_Modify_Email).performClick();
        // The success view marks the accepted request; the mails map then shows a mail went only
        // to the new address.
        idleUntil(() -> email.findViewById(R.id.send_Email_Success).getVisibility() == View.VISIBLE);
        assertTrue(server().account.mails.containsKey("b6-new@example.net"));
        assertFalse(server().account.mails.containsKey("b6-taken@example.com"));
    }

    @Test
    public void changePasswordRefusesAWrongOldPassword() {
        Store.User user = signedIn("b6-pw@example.com", "secret1");
        openProfile(user);
        // This row opens ChangePasswordActivity directly, not the shared editor.
        info.get().findViewById(R.id.userinfo_change_password).performClick();
        ChangePasswordActivity change = next(info.get(), ChangePasswordActivity.class);
        type(change, R.id.oldpw, "wrong1");
        type(change, R.id.newpwfirst, "secret3");
        type(change, R.id.newpwsecond, "secret3");
        change.findViewById(R.id.sure).performClick();
        // A wrong old password leaves the server record at secret1 and keeps the screen open for a
        // retry.
        idleUntil(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", user.password);

        // Only the old password is retyped; both new-password fields still hold secret3 from the
        // first attempt.
        type(change, R.id.oldpw, "secret1");
        change.findViewById(R.id.sure).performClick();
        idleUntil(change::isFinishing);
        assertEquals("secret3", user.password);
        // A successful change clears stored sign-in data, here checked through the uid key.
        assertFalse(data().contains("uid"));
    }
}
