/*
 * Runs the whole app in Robolectric against a local stub backend and reports what it shows. It
 * starts the server, writes the config URL (and, when -Duser is given, a saved login) into
 * preferences, and grants every requested permission before SplashScreen is built, so the first
 * screen already sees all of them. A loop then drains the main looper and builds each activity the
 * current one starts, using the started intent, and prints each screen's visible text as it is
 * left. The loop ends after 20 screens or once 5 seconds pass with no new one. The last screen is
 * printed and drawn to a PNG.
 */
package com.symeVex.android.lspPrep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * The start: runs the backend stand-in, points the app's config URL at it, launches SplashScreen
 * under Robolectric (the app's host here), follows every screen the app opens, prints each with its
 * visible texts and saves a picture of the last one as target/last-screen.png.
 * mvn -q test -Dtest=StartApp [-Duser=student1 -Dpassword=pass123] [-Dport=8080]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from -Dport and defaults to "0". A value that is not a number makes
        // parseInt throw before any server exists.
        StubServer server = StubServer.start(Integer.parseInt(System.getProperty("port", "0")));
        // The finally block stops the server however the run ends, including when building a
        // screen or saving the picture throws.
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Backend stand-in at " + server.baseUrl());
            // The device's id, which every device has and Robolectric leaves unset
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
            // This is written before SplashScreen is built, so anything the app reads from
            // preferences while creating its first screen already points at the stub.
            SharedPrefs.setString(app, "common_url", server.baseUrl() + "/app/common_services/module_common_services.php/common_url");
            // A saved login is written only when -Duser is set. A missing -Dpassword is stored as
            // an empty string.
            if (System.getProperty("user") != null) {
                // A saved login, as a former sign-in leaves it
                SharedPrefs.setString(app, "user_name", System.getProperty("user"));
                SharedPrefs.setString(app, "password", System.getProperty("password", ""));
            }
            // The user allows what the app asks for
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Granting the manifest's requested permissions up front lets permission checks pass
            // without any prompt to answer.
            shadowOf(app).grantPermissions(requested);

            // setup() drives the activity through create, start and resume, so its first callbacks
            // have already run.
            Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // opened counts screens built so far, including the splash, and caps the run at 20 as
            // a guard against screens that keep starting each other.
            int opened = 1;
            // Each new screen pushes this deadline 5 seconds out. For example, a screen opened at
            // 3 s keeps the loop running until at least 8 s.
            long quietUntil = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < quietUntil && opened < 20) {
                // Running the tasks queued on the main looper lets posted callbacks and delayed
                // handlers fire, which is where starts of the next activity happen.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    // Activities started through the application context are recorded on the
                    // application's shadow rather than the activity's, so both are checked.
                    next = shadowOf(app).getNextStartedActivity();
                }
                // An intent with no component (an implicit one) has already been taken from the
                // queue, but it is not followed.
                if (next != null && next.getComponent() != null) {
                    // The screen is printed just before it is replaced, so each one appears once,
                    // in the order it was left.
                    print(screen);
                    // The class is loaded by name and built with the very intent that started it,
                    // so its extras arrive. The previous activity is neither finished nor
                    // destroyed here.
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    opened++;
                    quietUntil = System.currentTimeMillis() + 5000;
                }
                // The 50 ms pause gives work on other threads, such as requests to the stub, time
                // to finish before the next idle.
                Thread.sleep(50);
            }
            print(screen);
            savePicture(screen, new File("target/last-screen.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the screen's visible text in view-tree order. If the latest dialog is still showing,
     * its text follows after a "[dialog]" marker.
     */
    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        // ShadowDialog keeps the most recently created dialog for the whole process, so it need
        // not belong to this screen; the isShowing check drops dismissed ones.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    /**
     * Walks the tree depth first. isShown is false when the view or any ancestor is not visible,
     * so a hidden group prunes its whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText is reported by its hint in parentheses, so a field with hint
            // "Password" prints as "(Password)".
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "(" + ((EditText) view).getHint() + ")";
            }
            if (text.toString().trim().length() > 0) {
                // Text that is blank after trimming is skipped, and newlines become spaces so each
                // text prints on one line.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void savePicture(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Math.max(1, …) keeps the size at least 1x1, because createBitmap throws on a zero width
        // or height, as an unlaid-out decor view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // The dialog is drawn centred over the screen. For a 720 px wide root and a 600 px
            // wide dialog, the canvas moves (720-600)/2 = 60 px right.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the last screen: " + file.getAbsolutePath());
    }
}
