/*
 * Checks the login screen end to end against the StubServer. Each case opens a fresh LoginActivity
 * through the SigninTestBase helpers, types into it and taps a button. It then waits through
 * next() for the activity the app starts once the server answers, and screen() turns that Intent
 * into a class name. The cases cover where each account is routed, what SharedPrefs keeps after a
 * login, empty input, a stopped server, a wrong password, and both social logins. All cases share
 * the app, server and prefs of the base class, so later asserts in a test read what the most
 * recent login saved.
 */
package com.symeVex.android.lspPrep.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.ClassroomDashboard;
import com.symeVex.android.lspPrep.classes.CodeVarificationActivity;
import com.symeVex.android.lspPrep.classes.LoginActivity;
import com.symeVex.android.lspPrep.classes.SelectMainCat;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

public class LoginTest extends SigninTestBase {

    @Test
    public void loginOpensTheScreenTheServerChooses() throws Exception {
        // Each pair is a stub-server account and the activity its login must open. All four use
        // the same password, so only the account decides the route; for example "nocat" must end
        // at SelectMainCat.
        String[][] cases = {{"student1", B2bDashboard.class.getName()}, {"newphone", CodeVarificationActivity.class.getName()},
                {"nocat", SelectMainCat.class.getName()}, {"teacher1", ClassroomDashboard.class.getName()}};
        for (String[] c : cases) {
            // The account name is the assert message, so a failure names the case that went to the
            // wrong screen. Each login overwrites the saved prefs, which is why the asserts below
            // see only the last one.
            assertEquals(c[0], c[1], screen(next(login(c[0], "pass123"))));
        }
        // The saved login is the last one, its user id being the beta id
        assertEquals("teacher1", SharedPrefs.getString(app, "user_name"));
        assertEquals("pass123", SharedPrefs.getString(app, "password"));
        assertEquals("9104", SharedPrefs.getString(app, "user_id"));
        // user_type is read as an int, unlike the string keys around it, and the teacher account
        // must save 1.
        assertEquals(1, SharedPrefs.getInt(app, "user_type"));
        assertEquals("Banking", SharedPrefs.getString(app, "main_cat_name"));
    }

    @Test
    public void emptyFieldsShowTheSnackbarAndSendNothing() throws Exception {
        // With both fields empty a different message shows than with only the password empty, so
        // the two snackbars tell which check ran.
        LoginActivity login = login("", "");
        waitForSnackbar(login.findViewById(R.id.parent), "Enter Required Details");
        login = login("student1", "");
        waitForSnackbar(login.findViewById(R.id.parent), "Enter Password");
        // Only the second LoginActivity is checked here: no screen started, and temp_username
        // stays empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPrefs.getString(app, "temp_username"));
    }

    @Test
    public void unreachableServerShowsAnErrorAndNoLeftoverSpinner() throws Exception {
        // The shared server is stopped so the request fails to connect and the app's own generic
        // error text is shown, not a server message.
        server.stop();
        LoginActivity login = login("student1", "pass123");
        // The alert lives in a static field of CommonUtil and stays null until the failed request
        // is handled, so the wait polls the field rather than a view tree.
        waitUntil(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        assertEquals("Something went wrong. Please try later", ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString());
        // The loading dialog must be absent or dismissed: the failure path has to close the
        // spinner the request opened.
        assertTrue(CommonUtil.loadingDialog == null || !CommonUtil.loadingDialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A new stub replaces the stopped one so the base class's server field points at a running
        // server again; this runs only when the asserts above pass.
        server = StubServer.start(0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = login("student1", "wrong");
        waitUntil(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        // Unlike the unreachable case, this text comes from the server's reply, and nothing of the
        // failed login is saved to user_name.
        assertEquals("Invalid username or password", ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPrefs.getString(app, "user_name"));
    }

    @Test
    public void facebookLoginOfAKnownEmailOpensItsHome() throws Exception {
        // The social login takes its email from this system property; the finally block clears it
        // so it cannot carry over into other tests.
        System.setProperty("facebook.email", "student1@example.com");
        try {
            LoginActivity login = open(LoginActivity.class, null);
            login.findViewById(R.id.btn_fb).performClick();
            assertEquals(B2bDashboard.class.getName(), screen(next(login)));
        } finally {
            System.clearProperty("facebook.email");
        }
        // The first body the server kept for social_login is the request the Facebook button sent.
        JSONObject posted = server.data().stored("social_login").get(0);
        assertEquals("facebook", posted.getString("social_type"));
        assertEquals("fb-1001", posted.getString("social_id"));
        assertEquals("student1", SharedPrefs.getString(app, "user_name"));
        assertEquals("101", SharedPrefs.getString(app, "user_id"));
        // A main category id is saved for this account, which fits its route to B2bDashboard
        // rather than SelectMainCat.
        assertEquals("1", SharedPrefs.getString(app, "main_cat_id"));
    }

    @Test
    public void googleLoginOfANewAccountGoesOnToMobileVerification() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.button_sign_in).performClick();
        // The for-result record keeps the request intent, which is needed below to deliver the
        // hub's answer back to LoginActivity.
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), screen(shadowOf(login).getNextStartedActivity()));
        // The hub runs on the very intent the app sent; its result code and data are then handed
        // to LoginActivity as an activity result.
        SignInHubActivity hub = open(SignInHubActivity.class, picker.intent);
        shadowOf(login).receiveResult(picker.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // The new account has no verified mobile yet, so it goes to CodeVarificationActivity.
        assertEquals(CodeVarificationActivity.class.getName(), screen(next(login)));
        JSONObject posted = server.data().stored("social_login").get(0);
        assertEquals("gmail", posted.getString("social_type"));
        assertEquals("google.user@example.com", posted.getString("email"));
        // The new account can log in with what the social login saved
        assertEquals("google.user@example.com", SharedPrefs.getString(app, "user_name"));
        // Logging in with the password the social login saved must take the same route, so the
        // stored credentials are ones the server accepts.
        assertEquals(CodeVarificationActivity.class.getName(), screen(next(login("google.user@example.com", SharedPrefs.getString(app, "password")))));
    }
}
