/*
 * Robolectric tests of the test-history screens reached from home entries: the paged history list,
 * the tabbed history with a remedial tab, and the filter dialog and filter screen. Each test seeds
 * attempts through HistoryTestBase, gets the screen's intent with fromHome and builds the
 * activity. It waits for an adapter to reach an expected item count before reading rows with row
 * and text. Tab pages are reached through tabList, which finds each page's fragment by the tag
 * FragmentPagerAdapter gives it. pickDate drives the platform date picker that a date field opens.
 */
package com.symeVex.android.lspPrep.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.classes.TestHistory;
import com.symeVex.android.lspPrep.classes.TestHistoryFilter;
import com.symeVex.android.lspPrep.classes.TestHistoryTabList;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test per job of the test history, from the home screen entry a user taps. */
public class HistoryJobsTest extends HistoryTestBase {

    @Test
    public void historyListsAttemptsNewestFirstPagesAndOpensAnAttempt() throws Exception {
        // Eleven attempts are seeded with ttakenids "80" + i, that is 800 to 8010, and scores i +
        // 0.5. The last one, test 507 with ttakenid 8010 and score 10.5, is expected at the top,
        // and test 521 (809, 9.5) next.
        String[] tests = {"501", "502", "503", "504", "505", "506", "508", "511", "512", "521", "507"};
        for (int i = 0; i < tests.length; i++) seedAttempt(tests[i], "80" + i, i + 0.5);
        Intent intent = fromHome(R.string.test_history);
        assertEquals(TestHistory.class.getName(), intent.getComponent().getClassName());
        TestHistory history = Robolectric.buildActivity(TestHistory.class, intent).setup().get();
        RecyclerView list = history.findViewById(R.id.common_list);
        // The first page holds 10 rows, although twelve attempts exist: the eleven seeded here
        // plus one already in the store.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        View newest = row(list, 0);
        assertEquals("PO Prelims Online Mock 7", text(newest, R.id.test_name));
        assertEquals("Score : 10.5", text(newest, R.id.score_card_time));
        // Only the prefix is checked, because seedAttempt stores no date for the attempt.
        assertTrue(text(newest, R.id.date).startsWith("Attempted on : 20"));
        assertEquals("Normal", text(newest, R.id.test_type));
        assertEquals("Analysis", text(newest, R.id.download_btn));

        // scrolled to the end: the second page (the last stored attempt and the seeded one) is added
        list.scrollBy(0, 5000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Row 11 is the attempt already in the store, which has a fixed date, so its date can be
        // checked exactly.
        View oldest = row(list, 11);
        assertEquals("PO Prelims Mock Test 9", text(oldest, R.id.test_name));
        assertEquals("Attempted on : 2019-03-07", text(oldest, R.id.date));

        // a test taken on the web opens its analysis page, any other its analysis screen
        row(list, 0).findViewById(R.id.download_btn).performClick();
        Intent web = shadowOf(history).getNextStartedActivity();
        assertEquals(TestPlatformWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/test_platform/web_test.php?test_id=507", web.getStringExtra("link"));
        row(list, 1).findViewById(R.id.download_btn).performClick();
        Intent analysis = shadowOf(history).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals("521", analysis.getStringExtra("test_id"));
        assertEquals("809", analysis.getStringExtra("ttakenId"));
        assertTrue(analysis.getBooleanExtra("show_sectional_analysis", false));
    }

    @Test
    public void historyByTabsListsEachTabsAttempts() throws Exception {
        // The trailing arguments are pairs of question id and answer: question 1001 answered A,
        // question 1002 answered C.
        seedAttempt("501", "8001", 2, "1001", "A", "1002", "C");
        // Generating a remedial test from attempt 8001 returns a new test_id. Seeding an attempt
        // of that id puts a remedial entry into the history.
        String gen = post("/app/common_services/remedial_test_services.php", "action", "remedial_generate", "type", "1",
                "user_id", userId, "ttakenid", "8001", "subject_id", "Quantitative Aptitude").getString("test_id");
        seedAttempt(gen, "8002", 1);
        Intent intent = fromHome(R.string.test_history_tabs);
        assertEquals(TestHistoryTabList.class.getName(), intent.getComponent().getClassName());
        TestHistoryTabList tabs = Robolectric.buildActivity(TestHistoryTabList.class, intent).setup().get();
        ViewPager pager = tabs.findViewById(R.id.test_viewpager);
        // Two pages are expected: the tab of all attempts and the remedial tab.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        TabLayout strip = tabs.findViewById(R.id.test_tab_layout);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Remedial Tests", strip.getTabAt(1).getText().toString());

        RecyclerView all = tabList(tabs, 0);
        // Three rows: the two seeded attempts plus the one already stored. The remedial attempt
        // comes first with its own name and type.
        waitUntil(() -> all.getAdapter().getItemCount() == 3);
        assertEquals("Remedial: Quantitative Aptitude", text(row(all, 0), R.id.test_name));
        assertEquals("Remedial", text(row(all, 0), R.id.test_type));
        assertEquals("PO Prelims Mock Test 1", text(row(all, 1), R.id.test_name));
        assertEquals("Normal", text(row(all, 1), R.id.test_type));

        // Selecting page 1 lets the pager create the remedial fragment, which tabList then waits
        // for.
        pager.setCurrentItem(1);
        RecyclerView remedial = tabList(tabs, 1);
        waitUntil(() -> remedial.getAdapter().getItemCount() == 1);
        assertEquals("Remedial: Quantitative Aptitude", text(row(remedial, 0), R.id.test_name));
    }

    @Test
    public void anEmptyRemedialTabListsTheRemedialTestTakenMeanwhileOnReturn() throws Exception {
        seedAttempt("501", "8001", 2, "1001", "A", "1002", "C");
        String gen = post("/app/common_services/remedial_test_services.php", "action", "remedial_generate", "type", "1",
                "user_id", userId, "ttakenid", "8001", "subject_id", "Quantitative Aptitude").getString("test_id");
        ActivityController<TestHistoryTabList> screen = Robolectric.buildActivity(TestHistoryTabList.class, fromHome(R.string.test_history_tabs)).setup();
        TestHistoryTabList tabs = screen.get();
        ViewPager pager = tabs.findViewById(R.id.test_viewpager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        RecyclerView remedial = tabList(tabs, 1);
        // The empty-text view is looked up through the list's parent, inside the same fragment
        // view.
        View empty = ((View) remedial.getParent()).findViewById(R.id.no_itm_txt);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No tests in your history yet.", ((TextView) empty).getText().toString());

        // the remedial test taken, back on the history
        seedAttempt(gen, "8002", 1);
        // Taking the activity through pause, stop, restart, start and resume imitates leaving the
        // screen and returning. The remedial tab must reload then, and the same list and empty
        // views are checked, so the fragment's views are expected to persist.
        screen.pause().stop().restart().start().resume();
        waitUntil(() -> remedial.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, remedial.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Remedial: Quantitative Aptitude", text(row(remedial, 0), R.id.test_name));
    }

    @Test
    public void filtersChangeTheHistoryAsSent() throws Exception {
        seedAttempt("501", "8001", 2);
        seedAttempt("521", "8002", 3);
        seedAttempt("531", "8003", 4);
        TestHistory history = Robolectric.buildActivity(TestHistory.class, fromHome(R.string.test_history)).setup().get();
        RecyclerView list = history.findViewById(R.id.common_list);
        // Four rows: the three seeded attempts plus the stored one.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        // the course Bank PO, its sub-course Mains
        shadowOf(history).clickMenuItem(R.id.action_filter);
        // The dialog's content may appear after the menu click, so the wait also requires the
        // category spinner to exist.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.category) != null);
        Dialog filter = ShadowAlertDialog.getLatestAlertDialog();
        Spinner course = filter.findViewById(R.id.category), subCourse = filter.findViewById(R.id.category2);
        // There are three course entries with Bank PO at position 1. Choosing it loads its
        // sub-courses, and subCourse is only enabled once they arrive.
        assertEquals(3, course.getCount());
        assertEquals("Bank PO", course.getItemAtPosition(1));
        course.setSelection(1);
        waitUntil(() -> subCourse.getCount() == 3 && subCourse.isEnabled());
        assertEquals("Mains", subCourse.getItemAtPosition(2));
        subCourse.setSelection(2);
        // Idling the main looper delivers the pending spinner selection callbacks before apply
        // reads the choices.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.apply).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Of the four attempts, one row remains for Bank PO Mains.
        assertEquals("PO Mains Mock Test 1", text(row(list, 0), R.id.test_name));

        // all courses, attempted in 2019
        shadowOf(history).clickMenuItem(R.id.action_filter);
        Dialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) again.findViewById(R.id.category)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // DatePicker months are zero-based, so months 0 and 11 are January and December: the range
        // is the whole of 2019.
        pickDate(again.findViewById(R.id.from_date), 2019, 0, 1);
        pickDate(again.findViewById(R.id.to_date), 2019, 11, 31);
        again.findViewById(R.id.apply).performClick();
        // Only the stored attempt, dated 2019-03-07, falls within 2019.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.test_name).equals("PO Prelims Mock Test 9"));

        // the filter screen gives back what was chosen
        Intent opened = new Intent(app, TestHistoryFilter.class).putExtra("test_type", 2).putExtra("selected_cat_pos", 2);
        TestHistoryFilter screen = Robolectric.buildActivity(TestHistoryFilter.class, opened).setup().get();
        Spinner courses = screen.findViewById(R.id.category);
        waitUntil(() -> courses.getCount() == 3 && courses.getSelectedItemPosition() == 2);
        assertEquals("Bank Clerk", courses.getSelectedItem());
        // Clicking normal sets test_type to 1. The result carries category_id "12" for Bank Clerk
        // and the unchanged position 2.
        screen.findViewById(R.id.normal).performClick();
        screen.findViewById(R.id.apply).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("test_type", -1));
        assertEquals("12", result.getStringExtra("category_id"));
        assertEquals(2, result.getIntExtra("selected_cat_pos", -1));
    }

    /** Opens the date picker of a date field, picks the date and submits it. */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // The picker is taken as the latest alert dialog, so the field's click must have shown it.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling delivers the date-set callback, so the field holds the date before apply is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>".
     * Waiting for the tag covers pages created later, and the fragment's view must exist by the
     * time the list is read.
     */
    private static RecyclerView tabList(TestHistoryTabList tabs, int page) throws Exception {
        waitUntil(() -> tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.test_viewpager + ":" + page) != null);
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.test_viewpager + ":" + page).getView().findViewById(R.id.common_list);
    }
}
