/*
 * Drives SplashScreen from a new install against the stub server: config fetching, a saved login
 * choosing the next screen, a newer-version prompt, a wrong saved password and an unreachable
 * server. Each test builds the splash and waits for either the activity it starts, a dialog or a
 * snackbar, then checks what was stored or shown.
 */
package com.symeVex.android.lspPrep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.CodeVarificationActivity;
import com.symeVex.android.lspPrep.classes.LoginActivity;
import com.symeVex.android.lspPrep.classes.SelectMainCat;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

public class SplashScreenTest extends AppTestBase {

    /**
     * Runs after the base class setup, which pointed every domain at the server; blanking them
     * again forces the splash to learn them from the config call.
     */
    @Before
    public void newInstall() {
        // A new install: only the config URL is known, and the user allows the storage permission
        for (String domain : new String[]{"domain1", "domain2", "domain3", "domain4"}) {
            SharedPrefs.setString(app, domain, "");
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Waits until the splash starts something and returns that intent, so each call builds a fresh
     * splash.
     */
    private Intent startAndFollow() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void newInstallFetchesConfigAndOpensLogin() throws Exception {
        Intent next = startAndFollow();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        for (String domain : new String[]{"domain1", "domain2", "domain3", "domain4"}) {
            assertEquals(server.baseUrl(), SharedPrefs.getString(app, domain));
        }
        // These three values can only come from the served config, since the setup stored none of
        // them.
        assertEquals("1", SharedPrefs.getString(app, "show_social_login"));
        assertEquals("1", SharedPrefs.getString(app, "show_sign_up"));
        assertEquals("0", SharedPrefs.getString(app, "white_lable"));
    }

    @Test
    public void savedLoginOpensTheScreenTheServerChooses() throws Exception {
        // Each user is seeded so the server's reply sends them to a different screen.
        String[][] cases = {{"student1", B2bDashboard.class.getName()}, {"newphone", CodeVarificationActivity.class.getName()},
                {"nocat", SelectMainCat.class.getName()}};
        for (String[] c : cases) {
            SharedPrefs.setString(app, "user_name", c[0]);
            SharedPrefs.setString(app, "password", "pass123");
            // The user name is the assertion message, naming the case that failed.
            assertEquals(c[0], c[1], startAndFollow().getComponent().getClassName());
        }
        // The last login's profile is stored, its user id being the beta id
        assertEquals("9103", SharedPrefs.getString(app, "user_id"));
        // A 0 here matches the last case, the user sent to choose a main category.
        assertEquals(0, SharedPrefs.getInt(app, "cat_assigned"));
    }

    @Test
    public void newerVersionShowsUpdateDialogAndLaterGoesOn() throws Exception {
        // The served config now carries a higher version code, which is meant to bring up the
        // update prompt before any screen opens.
        server.data().config().put("version_code", 5);
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_message), ((TextView) update.findViewById(R.id.update_txt)).getText().toString());
        // No screen may open while the prompt is up.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Choosing later must close the prompt and carry on to login.
        update.findViewById(R.id.later).performClick();
        assertFalse(update.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongSavedPasswordShowsServerMessageThenLogin() throws Exception {
        SharedPrefs.setString(app, "user_name", "student1");
        SharedPrefs.setString(app, "password", "wrong");
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        // The text is the server's own message, shown as-is in CommonUtil's alert.
        assertEquals("Invalid username or password", ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The positive button leads to login and closes the splash, as the next two checks
        // confirm.
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableServerLeavesARetry() throws Exception {
        // Stopped before the splash starts, so even the config request fails.
        server.stop();
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> snackbarText(splash) != null);
        assertEquals(app.getString(R.string.error_somethign_went_wrong), snackbarText(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Starts a new server so the shared teardown has a running one to stop.
        server = StubServer.start(0);
    }

}
