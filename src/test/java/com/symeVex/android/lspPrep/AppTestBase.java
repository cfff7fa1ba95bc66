package com.symeVex.android.lspPrep;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.adapter.TestListAdapter2;
import com.symeVex.android.lspPrep.analytics.RatingFeedbackDialog;
import com.symeVex.android.lspPrep.adapter.SearchTestAdapter;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.SearchTests;
import com.symeVex.android.lspPrep.classes.ExamLevelSubCategories;
import com.symeVex.android.lspPrep.classes.ExamLevels;
import com.symeVex.android.lspPrep.classes.Tests;

import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * Starts a fresh backend stand-in for each test and points the app's settings at it, as the
 * start command does; clears the statics the app keeps between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The device's id, which every device has and Robolectric leaves unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        ClassroomDatabase.instance = null;
        CommonUtil.alertDialog = null;
        CommonUtil.loadingDialog = null;
        ((java.util.List<?>) ReflectionHelpers.getStaticField(RatingFeedbackDialog.class, "submittedTtakenIds")).clear();
        SharedPrefs.setString(app, "common_url", server.baseUrl() + "/app/common_services/module_common_services.php/common_url");
        for (String domain : new String[]{"domain1", "domain2", "domain3", "domain4"}) {
            SharedPrefs.setString(app, domain, server.baseUrl());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores what a successful login of this seeded user stores, as SplashScreen does. */
    protected JSONObject loginAs(String username) throws Exception {
        JSONObject user = server.data().find("users", "username", username);
        SharedPrefs.setString(app, "user_name", username);
        SharedPrefs.setString(app, "password", user.getString("password"));
        SharedPrefs.setString(app, "name", user.getString("name"));
        SharedPrefs.setString(app, "beta_id", user.getString("beta_id"));
        SharedPrefs.setString(app, "user_id", user.getString("beta_id"));
        SharedPrefs.setString(app, "client_id", user.getString("client_id"));
        SharedPrefs.setString(app, "main_cat_id", user.optString("main_cat_id"));
        JSONObject category = server.data().find("account_categories", "id", user.optString("main_cat_id"));
        SharedPrefs.setString(app, "main_cat_name", category == null ? "" : category.getString("name"));
        SharedPrefs.setInt(app, "user_type", user.getInt("user_type"));
        SharedPrefs.setInt(app, "mobile_verification", user.getInt("mobile_verification"));
        SharedPrefs.setInt(app, "cat_assigned", user.getInt("cat_assigned"));
        for (String flag : new String[]{"home_menu", "show_gk", "e_vocket", "show_study_material", "show_scan", "show_e_book", "show_doubt"}) {
            SharedPrefs.setInt(app, flag, user.optInt(flag));
        }
        SharedPrefs.setString(app, "attendance", user.optString("attendance"));
        SharedPrefs.setString(app, "show_online_sesion", user.optString("show_online_sesion"));
        return user;
    }

    /**
     * Starts the app as a user with a saved login does: the storage permission allowed, SplashScreen
     * signs in again and opens the screen it chooses, which must be this one; returns it built.
     */
    protected <T extends Activity> T startSignedIn(String username, Class<T> screen) throws Exception {
        SharedPrefs.setString(app, "user_name", username);
        SharedPrefs.setString(app, "password", server.data().find("users", "username", username).getString("password"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return open(splash, screen);
    }

    /**
     * Taps, from this home screen's Exam Levels (titled with the user's main category), the first exam level
     * and the first product of its first sub-category; returns that product's test list, loaded.
     */
    protected Tests openTestsFromHome(B2bDashboard home) throws Exception {
        ExamLevels levels = openFromHome(home, ExamLevels.class, R.string.exam_levels);
        RecyclerView levelList = levels.findViewById(R.id.exam_level);
        waitUntil(() -> levelList.getAdapter() != null);
        JSONObject category = server.data().find("account_categories", "id", SharedPrefs.getString(app, "main_cat_id"));
        assertEquals(category.getString("name"), levels.getSupportActionBar().getTitle().toString());
        row(levelList, 0).findViewById(R.id.mRow).performClick();
        ExamLevelSubCategories subCats = open(levels, ExamLevelSubCategories.class);
        waitUntil(() -> !subCats.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView products = subCats.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.exam_level);
        waitUntil(() -> products.getAdapter() != null);
        row(products, 0).findViewById(R.id.mRow).performClick();
        TestListAdapter2.items.clear();
        Tests tests = open(subCats, Tests.class);
        waitUntil(() -> !TestListAdapter2.items.isEmpty());
        return tests;
    }

    /** Opens Search Tests from this home screen and searches for the query. */
    protected static SearchTests searchFromHome(B2bDashboard home, String query) throws Exception {
        SearchTestAdapter.testList = null;
        SearchTests search = openFromHome(home, SearchTests.class, R.string.search_tests);
        search(search, query);
        return search;
    }

    /** Types the query into the search field of Search Tests and submits it. */
    protected static void search(SearchTests search, String query) throws Exception {
        Toolbar toolbar = search.findViewById(R.id.search_toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Taps the home screen's entry with this title and builds the screen it starts. */
    protected static <T extends Activity> T openFromHome(Class<T> screen, int title) {
        return openFromHome(Robolectric.buildActivity(B2bDashboard.class).setup().get(), screen, title);
    }

    /** Taps this home screen's entry with this title and builds the screen it starts. */
    protected static <T extends Activity> T openFromHome(B2bDashboard home, Class<T> screen, int title) {
        ViewGroup entries = home.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(home.getString(title))) {
                entries.getChildAt(i).performClick();
            }
        }
        return open(home, screen);
    }

    /** Builds the screen an activity started last, checking it is this screen. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The row of a list at a position, scrolled to in a phone-sized list as a user would. */
    protected static View row(RecyclerView list, int position) {
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.scrollToPosition(position);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Checks the view, as its window lays it out, is shown with a part of non-zero size inside the window; returns it.
     * A WebView's frame is set by its web engine, which Robolectric lacks: its parent's place and its measured size stand for it.
     */
    protected static View assertOnScreen(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View placed = view instanceof WebView ? (View) view.getParent() : view;
        Rect visible = new Rect();
        assertTrue(view + " not on screen", view.isShown() && view.getMeasuredHeight() > 0 && placed.getGlobalVisibleRect(visible) && !visible.isEmpty());
        return view;
    }

    /** The row of a list at a position as its window laid it out, checked to be on screen. */
    protected static View rowOnScreen(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " not laid out", row != null);
        return assertOnScreen(row.itemView);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The message of the alert CommonUtil shows, or null when none is showing. */
    protected static String alertText() {
        if (CommonUtil.alertDialog == null || !CommonUtil.alertDialog.isShowing()) {
            return null;
        }
        TextView text = CommonUtil.alertDialog.findViewById(R.id.text);
        return (text != null ? text : (TextView) CommonUtil.alertDialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** The text of the snackbar showing on this screen, or null. */
    protected static String snackbarText(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
