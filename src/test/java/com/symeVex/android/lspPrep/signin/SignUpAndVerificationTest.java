/*
 * Covers sign-up and its validation, and the mobile verification screen that new or unverified
 * accounts reach. signUp() fills the four fields of SignUpActivity and taps the button, returning
 * the activity so the caller can wait for its next screen or a snackbar. Two verification routes
 * are exercised. A "+91" number gets a code that the stub server records. Another ISD code gets a
 * six-digit code written to the PhoneAuth log. Both end at SelectMainCat with mobile_verification
 * saved as 1.
 */
package com.symeVex.android.lspPrep.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.CodeVarificationActivity;
import com.symeVex.android.lspPrep.classes.LoginActivity;
import com.symeVex.android.lspPrep.classes.SelectMainCat;
import com.symeVex.android.lspPrep.classes.SignUpActivity;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class SignUpAndVerificationTest extends SigninTestBase {

    /**
     * Returns right after the tap; the server's answer arrives later, so callers wait through
     * next() or waitForSnackbar.
     */
    private SignUpActivity signUp(String name, String email, String mobile, String password) {
        SignUpActivity signUp = open(SignUpActivity.class, null);
        View form = signUp.findViewById(R.id.parent);
        type(form, R.id.et_name, name);
        type(form, R.id.et_email, email);
        type(form, R.id.et_mobNumber, mobile);
        type(form, R.id.et_password, password);
        signUp.findViewById(R.id.btn_signUp).performClick();
        return signUp;
    }

    @Test
    public void newUserSignsUpThenLogsIn() throws Exception {
        // The mobile is typed with a leading 0 and is expected to be stored below without it.
        assertEquals(CodeVarificationActivity.class.getName(), screen(next(signUp("Kiran New", "kiran@example.com", "09123456789", "secret1"))));
        JSONObject user = server.data().find("users", "email", "kiran@example.com");
        assertEquals("9123456789", user.getString("mobile"));
        assertEquals("+91", SharedPrefs.getString(app, "country_code"));
        // Right after sign-up the saved user_id is the record's user_id, while after a later login
        // it is the record's beta_id.
        assertEquals(user.getString("user_id"), SharedPrefs.getString(app, "user_id"));
        // Logging in later leads to the mobile verification the new account still owes
        assertEquals(CodeVarificationActivity.class.getName(), screen(next(login("kiran@example.com", "secret1"))));
        assertEquals(user.getString("beta_id"), SharedPrefs.getString(app, "user_id"));
    }

    @Test
    public void signUpRefusesABadEmailAndATakenOne() throws Exception {
        // A malformed address is refused with the app's string resource, and a registered one with
        // a literal server message.
        SignUpActivity signUp = signUp("Kiran New", "kiran@example", "9123456789", "secret1");
        waitForSnackbar(signUp.findViewById(R.id.parent), app.getString(R.string.chkMsg7));
        signUp = signUp("Asha Again", "student1@example.com", "9123456789", "secret1");
        waitForSnackbar(signUp.findViewById(R.id.parent), "This email address is already registered");
        // Only the second SignUpActivity is checked for a started screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void backOnTheMobileNumberDialogReturnsToLoginOnce() throws Exception {
        loginAs("newphone");
        CodeVarificationActivity verify = open(CodeVarificationActivity.class, null);
        // Opening the screen shows the mobile number dialog, so the latest dialog is the one
        // backed out of.
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idling the main looper runs the work the back press posted before the started activities
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(verify).getNextStartedActivity()));
        // A second null read proves LoginActivity was started only once.
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void serverCodeVerifiesAPlus91Number() throws Exception {
        loginAs("newphone");
        // The number is stored before the screen is built, so the screen finds it already saved
        // when it opens.
        SharedPrefs.setString(app, "country_code", "+91");
        SharedPrefs.setString(app, "mobile_num", "9000000102");
        CodeVarificationActivity verify = open(CodeVarificationActivity.class, null);
        View screen = verify.findViewById(R.id.parent);
        verify.findViewById(R.id.btn_resend).performClick();
        waitForSnackbar(screen, "Code sent Successfully");
        JSONObject sent = server.data().stored("code").get(0);
        assertEquals("9000000102", sent.getString("phone"));
        String code = sent.getString("code");
        // A wrong code of the same length: add 1 and keep four digits, e.g. "0042" becomes "0043"
        // and "9999" wraps to "0000", so it never equals the real one.
        type(screen, R.id.code_ver, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitForSnackbar(screen, "The code is not correct");
        assertNull(shadowOf(verify).getNextStartedActivity());
        type(screen, R.id.code_ver, code);
        assertEquals(SelectMainCat.class.getName(), screen(next(verify)));
        assertEquals(1, SharedPrefs.getInt(app, "mobile_verification"));
        // The verified flag is set both locally and in the server's user record.
        assertEquals(1, server.data().find("users", "username", "newphone").getInt("mobile_verification"));
    }

    @Test
    public void phoneAuthVerifiesOtherIsdCodes() throws Exception {
        loginAs("newphone");
        SharedPrefs.setString(app, "country_code", "+44");
        SharedPrefs.setString(app, "mobile_num", "7700900123");
        CodeVarificationActivity verify = open(CodeVarificationActivity.class, null);
        View screen = verify.findViewById(R.id.parent);
        // The capital S differs from the "+91" route's "Code sent Successfully", which shows that
        // the other sending path ran.
        waitForSnackbar(screen, "Code Sent Successfully");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuth");
        String sent = logs.get(logs.size() - 1).msg;
        assertTrue(sent, sent.startsWith("code for +447700900123: "));
        // The code is the last six characters of the message, after the "code for +447700900123: "
        // prefix checked above.
        String code = sent.substring(sent.length() - 6);
        // Picks a six-digit value known to differ from the real code.
        type(screen, R.id.code_ver, code.equals("000000") ? "000001" : "000000");
        waitForSnackbar(screen, "Code Mismatch");
        type(screen, R.id.code_ver, code);
        assertEquals(SelectMainCat.class.getName(), screen(next(verify)));
        assertEquals(1, SharedPrefs.getInt(app, "mobile_verification"));
        // The server keeps the national number without the "+44" prefix.
        assertEquals("7700900123", server.data().find("users", "username", "newphone").getString("mobile"));
    }
}
