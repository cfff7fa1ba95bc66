/*
 * Robolectric tests of what follows sign-in. They cover picking a main category and what home then
 * finds, the home entries and classroom tiles and the screens they open, and logout for a student
 * and for a teacher. Screens are opened through SigninTestBase helpers such as startSignedIn, open
 * and openFromHome, and started intents are read from Robolectric shadows. After each logout,
 * assertNextStartShowsLogin starts the splash screen and checks that it leads to LoginActivity.
 */
package com.symeVex.android.lspPrep.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.SplashScreen;
import com.symeVex.android.lspPrep.classes.AssignedCourses;
import com.symeVex.android.lspPrep.adapter.SearchTestAdapter;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.ClassroomDashboard;
import com.symeVex.android.lspPrep.classes.ExamLevels;
import com.symeVex.android.lspPrep.classes.LoginActivity;
import com.symeVex.android.lspPrep.classes.MessageToCEO;
import com.symeVex.android.lspPrep.classes.MyAssignedTests;
import com.symeVex.android.lspPrep.classes.SelectMainCat;
import com.symeVex.android.lspPrep.classes.TestHistory;
import com.symeVex.android.lspPrep.classes.ViewMonthlyAttendance;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends SigninTestBase {

    @Test
    public void theChosenMainCategoryIsStoredAndHomeFindsItsExamLevelsAndTests() throws Exception {
        SelectMainCat select = startSignedIn("nocat", SelectMainCat.class);
        final RecyclerView list = select.findViewById(R.id.rv_main_cat);
        waitUntil(() -> {
            // Each check idles the main looper by 20 ms so posted work can run until the five
            // category rows are laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 5;
        });
        // Submitting with nothing chosen only shows a toast.
        select.findViewById(R.id.submit).performClick();
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        assertEquals("Banking", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        select.findViewById(R.id.submit).performClick();
        // The next screen starts after background work, so the test waits for it before opening
        // it.
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        B2bDashboard home = open(select, B2bDashboard.class);
        // Choosing Banking is saved on the server as main_cat_id "1" for this user.
        assertEquals("1", server.data().find("users", "username", "nocat").getString("main_cat_id"));

        ExamLevels levels = openFromHome(home, ExamLevels.class, R.string.exam_levels);
        RecyclerView levelList = levels.findViewById(R.id.exam_level);
        waitUntil(() -> levelList.getAdapter() != null);
        // The exam levels screen shows the chosen category as its title and lists its levels.
        assertEquals("Banking", levels.getSupportActionBar().getTitle().toString());
        assertEquals("Bank PO", text(row(levelList, 0), R.id.exam_levels_name));

        searchFromHome(home, "mock test");
        // SearchTestAdapter.testList is static, so the search results are read from it; eight
        // tests must match "mock test".
        waitUntil(() -> SearchTestAdapter.testList != null && SearchTestAdapter.testList.size() == 8);
    }

    @Test
    public void homeShowsTheEntriesItsFlagsAllowAndEachOpensItsScreen() throws Exception {
        loginAs("student1");
        B2bDashboard home = open(B2bDashboard.class, null);
        LinearLayout entries = home.findViewById(R.id.entries);
        int shown = entries.getChildCount();
        assertTrue(shown > 0);
        // Every shown entry is clicked, and each started intent must resolve to an activity the
        // package declares.
        for (int i = 0; i < shown; i++) {
            entries.getChildAt(i).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(app.getPackageManager().resolveActivity(started, 0));
        }
        // With the attendance and online-session flags set to "0", a reopened home must show fewer
        // entries.
        SharedPrefs.setString(app, "attendance", "0");
        SharedPrefs.setString(app, "show_online_sesion", "0");
        entries = open(B2bDashboard.class, null).findViewById(R.id.entries);
        assertTrue(entries.getChildCount() < shown);
    }

    @Test
    public void classroomTilesOpenTheirScreens() throws Exception {
        loginAs("teacher1");
        ClassroomDashboard home = open(ClassroomDashboard.class, null);
        int[] tiles = {R.id.test_history_classroom, R.id.assigned_tests_classroom, R.id.assigned_courses_classroom,
                R.id.message_to_ceo_classroom, R.id.feedback_classroom};
        Class<?>[] screens = {TestHistory.class, MyAssignedTests.class, AssignedCourses.class, MessageToCEO.class, ViewMonthlyAttendance.class};
        // tiles and screens are parallel arrays: the tile at index i must start the screen at the
        // same index.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), screen(shadowOf(home).getNextStartedActivity()));
        }
        // With assign_course set to "no", a new dashboard hides the assigned-courses tile.
        SharedPrefs.setString(app, "assign_course", "no");
        home = open(ClassroomDashboard.class, null);
        assertEquals(View.GONE, home.findViewById(R.id.assigned_courses_classroom).getVisibility());
    }

    @Test
    public void logoutAsksClearsTheLoginAndTheNextStartShowsLogin() throws Exception {
        loginAs("student1");
        B2bDashboard home = open(B2bDashboard.class, null);
        shadowOf(home).clickMenuItem(R.id.action_logout);
        // Logout first only asks; the stored user name remains until the positive button is
        // clicked.
        assertTrue(CommonUtil.alertDialog.isShowing());
        assertEquals("student1", SharedPrefs.getString(app, "user_name"));
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(home).getNextStartedActivity()));
        assertEquals("", SharedPrefs.getString(app, "user_name"));
        assertNextStartShowsLogin();

        loginAs("teacher1");
        ClassroomDashboard classroom = open(ClassroomDashboard.class, null);
        ((NavigationView) classroom.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout_classroom, 0);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to logout?", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        confirm.findViewById(R.id.positive).performClick();
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(classroom).getNextStartedActivity()));
        // Logout resets the stored user_type to -1.
        assertEquals(-1, SharedPrefs.getInt(app, "user_type"));
        assertNextStartShowsLogin();
    }

    private void assertNextStartShowsLogin() throws Exception {
        // Grants READ_EXTERNAL_STORAGE, starts the splash screen and requires the screen it starts
        // next to be LoginActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(LoginActivity.class.getName(), screen(next(open(SplashScreen.class, null))));
    }
}
