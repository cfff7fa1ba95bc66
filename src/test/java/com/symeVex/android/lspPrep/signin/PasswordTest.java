/*
 * Drives the password flows through real screens. The first is forgot-password: the dialog, the
 * OTP screen, ChangeForgotPassword, and a login with the new password. The second changes the
 * password from the home menu, first with a wrong current password and then with the right one.
 * The third checks that the server refuses a reset without a prior forgot-password code.
 * waitForAlert polls CommonUtil's static alert until it shows the given text, because each answer
 * arrives asynchronously. Each flow ends by checking the stub server's record or logging in again,
 * so the server is what proves the change.
 */
package com.symeVex.android.lspPrep.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.ChangeForgotPassword;
import com.symeVex.android.lspPrep.classes.ChangePassword;
import com.symeVex.android.lspPrep.classes.LoginActivity;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.New_OTP_Screen;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.utils.ForgotPasswordDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PasswordTest extends SigninTestBase {

    private void waitForAlert(String message) throws Exception {
        // Matching the text as well as visibility keeps the wait from stopping on an earlier alert
        // that is still showing a different message.
        waitUntil(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing()
                && message.equals(((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString()));
    }

    @Test
    public void forgotPasswordThenTheNewPasswordLogsIn() throws Exception {
        SharedPrefs.setString(app, "show_sign_up", "1");
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.forgot_pswrd).performClick();
        // ForgotPasswordDialog keeps its dialog in a static field, which is how the test reaches
        // the form the link just opened.
        View form = ForgotPasswordDialog.dialog.findViewById(R.id.dialog_parent);
        type(form, R.id.entertext, "9000000101");
        form.findViewById(R.id.dialog_pos_btn).performClick();
        Intent otp = next(login);
        assertEquals(New_OTP_Screen.class.getName(), screen(otp));
        assertEquals("+91", otp.getStringExtra("isd_code"));
        // The "+91" ISD code and user id "101" come back with the OTP screen's intent, resolved
        // from the typed mobile number.
        assertEquals("101", otp.getStringExtra("user_id"));
        New_OTP_Screen otpScreen = open(New_OTP_Screen.class, otp);
        List<JSONObject> sent = server.data().stored("code");
        // The code typed is the last one the server recorded, not a fixed value. Typing it alone
        // is enough to move on; no button is pressed.
        type(otpScreen.findViewById(R.id.parent), R.id.code_ver, sent.get(sent.size() - 1).getString("code"));
        Intent change = next(otpScreen);
        assertEquals(ChangeForgotPassword.class.getName(), screen(change));
        ChangeForgotPassword changeScreen = open(ChangeForgotPassword.class, change);
        View changeForm = changeScreen.findViewById(R.id.parent);
        type(changeForm, R.id.new_pass, "newpass1");
        type(changeForm, R.id.confirm_pass, "newpass1");
        changeScreen.findViewById(R.id.change_pass_btn).performClick();
        waitForAlert("Your password has been changed");
        // Tapping the alert's positive button is what finishes ChangeForgotPassword.
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertTrue(changeScreen.isFinishing());
        // Logging in with the new password shows the server's user record was updated.
        assertEquals(B2bDashboard.class.getName(), screen(next(login("student1", "newpass1"))));
    }

    @Test
    public void changePasswordFromHomeRefusesAWrongOneAndRetiresTheOld() throws Exception {
        loginAs("student1");
        B2bDashboard home = open(B2bDashboard.class, null);
        LinearLayout entries = home.findViewById(R.id.entries);
        // The menu entries are Buttons in a LinearLayout. The Change Password entry is found by
        // its label string, not its position, and the cast needs every child to be a Button.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((Button) entries.getChildAt(i)).getText().toString().equals(app.getString(R.string.change_password))) {
                entries.getChildAt(i).performClick();
            }
        }
        ChangePassword change = open(ChangePassword.class, shadowOf(home).getNextStartedActivity());
        View form = change.findViewById(R.id.parent);
        type(form, R.id.current_pass, "wrong1");
        type(form, R.id.new_pass, "newpass1");
        type(form, R.id.confirm_pass, "newpass1");
        change.findViewById(R.id.change_pass_btn).performClick();
        // A wrong current password is refused with a snackbar and the form stays filled, so the
        // retry below only retypes the current password.
        waitForSnackbar(form, app.getString(R.string.incorrect_current_passord));
        type(form, R.id.current_pass, "pass123");
        change.findViewById(R.id.change_pass_btn).performClick();
        waitForAlert("Your password has been changed");
        // The saved local password is updated too, so stored credentials match the server.
        assertEquals("newpass1", SharedPrefs.getString(app, "password"));
        // The old password must now fail with the server's message.
        login("student1", "pass123");
        waitForAlert("Invalid username or password");
        assertEquals(B2bDashboard.class.getName(), screen(next(login("student1", "newpass1"))));
    }

    @Test
    public void theServerChangesAPasswordWithoutTheCurrentOneOnlyAfterAForgotPasswordCode() throws Exception {
        loginAs("student1");
        // Opened directly, with no intent from the OTP screen, so no code has been verified for
        // this reset.
        ChangeForgotPassword change = open(ChangeForgotPassword.class, null);
        type(change.findViewById(R.id.parent), R.id.new_pass, "newpass1");
        type(change.findViewById(R.id.parent), R.id.confirm_pass, "newpass1");
        change.findViewById(R.id.change_pass_btn).performClick();
        waitForAlert("Please verify your mobile number first");
        // The server's record still holds the original password, so the refused request changed
        // nothing.
        assertEquals("pass123", server.data().find("users", "username", "student1").getString("password"));
    }
}
