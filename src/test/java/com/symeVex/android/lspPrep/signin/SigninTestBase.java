package com.symeVex.android.lspPrep.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Helpers of the sign-in tests: typing, the next screen, the snackbars shown. */
abstract class SigninTestBase extends AppTestBase {

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The screen the activity starts next (waits for the server's answer). */
    static Intent next(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Waits until a snackbar with this text shows in the view tree of root. */
    static void waitForSnackbar(final View root, final String text) throws Exception {
        waitUntil(() -> snackbars(root.getRootView()).contains(text));
    }

    static List<String> snackbars(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(snackbars(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Types the user name and password into the login screen and taps Login. */
    LoginActivity login(String username, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login.findViewById(R.id.parent), R.id.username, username);
        type(login.findViewById(R.id.parent), R.id.password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }
}
