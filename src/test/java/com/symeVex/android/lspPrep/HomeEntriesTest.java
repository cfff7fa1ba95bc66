/*
 * Signs in the seeded student through SplashScreen, then taps each entry on the resulting home
 * screen in turn and builds the screen that entry starts. For each screen it waits out the loading
 * dialog and checks three things: no error alert, that the screen stayed open or handed off to
 * another activity, and that at least two visible texts appear.
 */
package com.symeVex.android.lspPrep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** As a new user: sign in from a fresh start, then open each entry of the home screen once. */
public class HomeEntriesTest extends AppTestBase {

    @Test
    public void everyHomeEntryOpensItsScreenWithTheServersContent() throws Exception {
        // These must match a seeded user's credentials, or the splash would not reach the home
        // screen.
        SharedPrefs.setString(app, "user_name", "student1");
        SharedPrefs.setString(app, "password", "pass123");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the intent it found, since captured locals
        // must be effectively final.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class, next[0]).setup().get();
        ViewGroup entries = home.findViewById(R.id.entries);
        // Guards against a home screen whose entries failed to load, which would make the loop
        // pass trivially.
        assertTrue(entries.getChildCount() > 10);
        for (int i = 0; i < entries.getChildCount(); i++) {
            String title = ((TextView) entries.getChildAt(i)).getText().toString();
            entries.getChildAt(i).performClick();
            // Read just after the click, so it is the intent this entry started; the click is
            // expected to start one.
            Intent intent = shadowOf(home).getNextStartedActivity();
            final Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Requests answer on background threads, so this waits until no loading dialog is
            // showing before checking the screen.
            waitUntil(() -> CommonUtil.loadingDialog == null || !CommonUtil.loadingDialog.isShowing());
            String alert = alertText();
            // Any alert that mentions going wrong counts as failure; the message is included to
            // show which entry broke.
            assertTrue(title + ": " + alert, alert == null || !alert.toLowerCase().contains("wrong"));
            // A screen that hands its page to the browser closes itself
            assertTrue(title, !screen.isFinishing() || shadowOf(screen).getNextStartedActivity() != null);
            List<String> texts = new ArrayList<>();
            collect(screen.getWindow().getDecorView(), texts);
            // Two texts is the bar for a screen that drew more than a bare title.
            assertTrue(title + ": " + texts, texts.size() >= 2);
            // Clears this entry's alert so the next entry's check does not see it.
            CommonUtil.dismissAlertDialog();
        }
    }

    /**
     * Walks the whole view tree depth-first and gathers the text of each shown, non-empty
     * TextView.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
