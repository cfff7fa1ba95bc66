/*
 * Tests the search list of tests and the exam-level screen against the test server and local
 * database set up by the base classes. Each search test signs in, seeds local rows, opens
 * SearchTests through searchFor, and then finds rows by name through rowOf. It taps a row's
 * buttons and checks the intent started next or the dialog shown. The download test stores five
 * tests first, so the new download pushes the store past five. The exam-level test turns the
 * active network off and back on to drive the offline view and its retry.
 */
package com.symeVex.android.lspPrep.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SearchTestAdapter;
import com.symeVex.android.lspPrep.classes.ExamLevels;
import com.symeVex.android.lspPrep.classes.SearchTests;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The rules the catalogue jobs rest on: the search list's own download limit and buttons, and the error paths. */
public class CatalogRulesTest extends CatalogTestBase {

    /**
     * Opens the search with "ischallenge" false and the words under "key", and returns only once
     * the adapter's static testList holds rows, so callers can look rows up at once. The base
     * class sets that list to null before each test, so this wait cannot pass on a list left over
     * from an earlier test.
     */
    private SearchTests searchFor(String words) throws Exception {
        Intent intent = new Intent(app, SearchTests.class).putExtra("ischallenge", false).putExtra("key", words);
        SearchTests search = Robolectric.buildActivity(SearchTests.class, intent).setup().get();
        waitUntil(() -> SearchTestAdapter.testList != null && !SearchTestAdapter.testList.isEmpty());
        return search;
    }

    /**
     * Matches the exact test name in the static list and returns the laid-out row at the same
     * index of search_list. When no name matches it throws an AssertionError that names the test,
     * so a renamed fixture fails plainly rather than with an index error.
     */
    private static View rowOf(SearchTests search, String testName) {
        for (int i = 0; i < SearchTestAdapter.testList.size(); i++) {
            if (SearchTestAdapter.testList.get(i).getTestName().equals(testName)) {
                return row(search.findViewById(R.id.search_list), i);
            }
        }
        throw new AssertionError("no row " + testName);
    }

    /**
     * Stores a test_json row for user 9101 with an empty JSON body and the name "Test <id>". That
     * is enough for the row counts and for the search rows to see the test as downloaded; every
     * other argument is fixed.
     */
    private static void storeTest(String testId) {
        db().insertTestJson("9101", "1", testId, "{}", 1, 1, "Test " + testId, 2, "2", 120, 0, 0);
    }

    @Test
    public void searchDownloadDropsTheOldestOfFiveAndOffersToTakeTheTest() throws Exception {
        loginAs("student1");
        SearchTests search = searchFor("prelims mock test 1");
        // Inserted in this order, so 502 is the oldest of the five stored tests.
        for (String id : new String[]{"502", "503", "504", "505", "506"}) storeTest(id);

        // Downloading 501 gives 5 + 1 = 6 stored tests; the assertions below expect the oldest,
        // 502, to be dropped, leaving five with 501 among them.
        tap(rowOf(search, "PO Prelims Mock Test 1"), R.id.download);
        // The wait also requires the positive button, so it passes only once the choice dialog is
        // up and not on some earlier dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn) != null);
        assertEquals(0, stored("test_id = '502'"));
        assertEquals(1, stored("test_id = '501'"));
        // Passing null counts every row of test_json.
        assertEquals(5, stored(null));
        assertTrue(new File(filesDir() + "onlinetest/501/pie.svg").exists());

        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("Select option for the downloaded test.", ((TextView) choice.findViewById(R.id.dialog_message)).getText().toString());
        // The positive choice opens TestInfo for the test just downloaded.
        choice.findViewById(R.id.dialog_pos_btn).performClick();
        Intent takeTest = nextStarted(search);
        assertEquals("com.symeVex.android.lspPrep.testplatform.TestInfo", takeTest.getComponent().getClassName());
        assertEquals("501", takeTest.getStringExtra("test_id"));
    }

    @Test
    public void searchRowButtonsLeadWhereTheCodeSendsThem() throws Exception {
        loginAs("student1");
        storeTest("504");
        storeTest("503");
        // The taken record 8123 and the resume_test row make the row of test 503 offer Resume
        // rather than Take Test.
        db().insertTtaken("9101", "503", "8123");
        ContentValues resume = new ContentValues();
        resume.put("user_id", "9101");
        resume.put("test_id", "503");
        resume.put("language", "hindi");
        db().insertRow("resume_test", resume);
        SearchTests search = searchFor("prelims");
        // The server fixture returns nine tests for "prelims".
        assertEquals(9, SearchTestAdapter.testList.size());

        View stored = rowOf(search, "PO Prelims Mock Test 4");
        assertEquals("Take Test", text(stored, R.id.action_btn2));
        assertEquals(View.VISIBLE, stored.findViewById(R.id.action_btn2).getVisibility());
        tap(stored, R.id.action_btn2);
        assertEquals("com.symeVex.android.lspPrep.testplatform.TestInfo", nextStarted(search).getComponent().getClassName());

        View resumable = rowOf(search, "PO Prelims Mock Test 3");
        assertEquals("Resume", text(resumable, R.id.action_btn2));
        tap(resumable, R.id.action_btn2);
        Intent resumed = nextStarted(search);
        assertEquals("com.symeVex.android.lspPrep.testplatform.TestPlatform", resumed.getComponent().getClassName());
        assertEquals("8123", resumed.getStringExtra("ttakenId"));

        // The ttakenId 7009 is not seeded here, so it comes from the server's data for test 9.
        View attempted = rowOf(search, "PO Prelims Mock Test 9");
        assertEquals("Analysis", text(attempted, R.id.action_btn2));
        tap(attempted, R.id.action_btn2);
        Intent analysis = nextStarted(search);
        assertEquals("com.symeVex.android.lspPrep.analytics.GeneralAnalysis", analysis.getComponent().getClassName());
        assertEquals("7009", analysis.getStringExtra("ttakenId"));

        // An online-only test keeps its download button visible; tapping it opens WebLinkNew with
        // web_test.php for test 507, built on the server's base URL.
        View web = rowOf(search, "PO Prelims Online Mock 7");
        assertEquals(View.VISIBLE, web.findViewById(R.id.download).getVisibility());
        tap(web, R.id.download);
        Intent webTest = nextStarted(search);
        assertEquals("com.symeVex.android.lspPrep.classes.WebLinkNew", webTest.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/test_platform/web_test.php?test_id=507", webTest.getStringExtra("link"));

        // A premium test offers Unlock, and tapping it fills CommonUtil.alertDialog with the
        // unlock_test string instead of starting a screen.
        View locked = rowOf(search, "PO Prelims Premium Mock 8");
        assertEquals("Unlock", text(locked, R.id.action_btn2));
        tap(locked, R.id.action_btn2);
        assertEquals(app.getString(R.string.unlock_test),
                ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void searchAnalysisOfAChallengeTestOpensTheAnalysis() throws Exception {
        loginAs("student1");
        JSONArray tests = server.data().object("tests").getJSONArray("tests");
        // Every server test gets play_as_challange set to 1 before the search loads, so every row
        // is built in challenge mode.
        for (int i = 0; i < tests.length(); i++) tests.getJSONObject(i).put("play_as_challange", 1);
        storeTest("504");
        ContentValues taken = new ContentValues();
        taken.put("user_id", "9101");
        taken.put("test_id", "505");
        taken.put("test_attempted", "Y");
        // Marks test 505 as attempted locally, without any taken record.
        db().insertRow("test_info", taken);
        SearchTests search = searchFor("prelims");

        tap(rowOf(search, "PO Prelims Mock Test 9"), R.id.action_btn2);
        Intent analysed = nextStarted(search);
        assertEquals("com.symeVex.android.lspPrep.analytics.GeneralAnalysis", analysed.getComponent().getClassName());
        // In challenge mode the analysis gets test_id 509 where the normal mode passed a ttakenId.
        assertEquals("509", analysed.getStringExtra("test_id"));

        tap(rowOf(search, "PO Prelims Mock Test 4"), R.id.action_btn2);
        assertEquals("com.symeVex.android.lspPrep.testplatform.TestInfo", nextStarted(search).getComponent().getClassName());
        // Test 5 offers Analysis only because of the local test_info row seeded above.
        View attempted = rowOf(search, "PO Prelims Mock Test 5");
        assertEquals("Analysis", text(attempted, R.id.action_btn2));
        tap(attempted, R.id.action_btn2);
        Intent analysis = nextStarted(search);
        assertEquals("com.symeVex.android.lspPrep.analytics.GeneralAnalysis", analysis.getComponent().getClassName());
        assertEquals("505", analysis.getStringExtra("test_id"));
    }

    @Test
    public void examLevelsShowTheServersMessageAndRetryWhenOffline() throws Exception {
        loginAs("student1");
        // Main category 9 has no exam levels in the fixture, so the server's message fills
        // noitemfound.
        Intent noLevels = new Intent(app, ExamLevels.class).putExtra("main_cat_id", "9").putExtra("main_cat_name", "Other");
        ExamLevels empty = Robolectric.buildActivity(ExamLevels.class, noLevels).setup().get();
        TextView message = empty.findViewById(R.id.noitemfound);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No exam levels for this category yet.", message.getText().toString());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so that it can be restored before the retry.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent banking = new Intent(app, ExamLevels.class).putExtra("main_cat_id", "1").putExtra("main_cat_name", "Banking");
        // Built while offline, so the retry view and the hidden list are checked straight after
        // setup, with no wait.
        ExamLevels offline = Robolectric.buildActivity(ExamLevels.class, banking).setup().get();
        View retry = offline.findViewById(R.id.no_network);
        RecyclerView levels = offline.findViewById(R.id.exam_level);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, levels.getVisibility());

        // The network must be restored before the click, or the retry would find no connection
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        retry.performClick();
        waitUntil(() -> levels.getAdapter() != null);
        assertEquals(View.VISIBLE, levels.getVisibility());
        // The Banking category, id 1, has two exam levels in the fixture.
        assertEquals(2, levels.getAdapter().getItemCount());
    }
}
