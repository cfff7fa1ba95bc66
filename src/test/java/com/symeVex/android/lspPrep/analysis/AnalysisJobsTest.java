/*
 * Each test seeds attempts through seedAttempt (first answer right, second wrong, the rest "u",
 * the first two timed) and opens GeneralAnalysis, either directly or from the test history. It
 * then checks one analysis page against the catalogue and against what the stub server stored.
 * Pages are reached by clicking their tab button and found by the FragmentPagerAdapter tag; index
 * 0 holds the remedial list, 1 the question-wise review, 2 the sections, 3 the times and 4 the
 * comparison. Results that load asynchronously are polled with waitUntil before asserting.
 */
package com.symeVex.android.lspPrep.analysis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysisRemedial;
import com.symeVex.android.lspPrep.analytics.TestAnalysisFragment;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.RemedialTabList;
import com.symeVex.android.lspPrep.classes.TestHistory;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.webbridge.TestJsBridge;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** One test per job of the analysis, from the analysis screen as a submit opens it. */
public class AnalysisJobsTest extends AnalysisTestBase {

    /** The view of the analysis page at this index (the pager keeps all five). */
    private static View pageView(GeneralAnalysis a, int index) {
        // The tag is built the way FragmentPagerAdapter names its pages: "android:switcher:" plus
        // the pager's id, a colon, and the page index.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.analysisPager + ":" + index).getView();
    }

    @Test
    public void scoreCardMatchesTheAttempt() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        GeneralAnalysis a = openAnalysis("501", "5001", 0);
        // The score card fills in only after the server answers, so the test waits for a non-empty
        // attempt count before reading anything.
        waitUntil(() -> !text(a, R.id.attempt_count).isEmpty());
        List<JSONObject> qs = questions("501");
        // The seeded attempt answers two questions, one right and one wrong, so the card shows 2
        // attempted and 1 correct, and accuracy is 1/2 = 50%.
        assertEquals("2", text(a, R.id.attempt_count));
        assertEquals("1", text(a, R.id.correct_val));
        assertEquals("" + qs.size(), text(a, R.id.total_que));
        assertEquals("50%", text(a, R.id.accuracy_value));
        assertEquals("100", text(a, R.id.percentile_value));
        // The score is only required to be a fraction. The first argument puts the actual text in
        // the failure message.
        assertTrue(text(a, R.id.score_value), text(a, R.id.score_value).contains("/"));
    }

    @Test
    public void questionWiseReviewAndReportingAQuestion() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        // External storage is reported as mounted before any screen opens, so the review page
        // finds it mounted when it fetches the image zip checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // from a saved login, the test history's newest attempt, its analysis, the question-wise page
        TestHistory history = openFromHome(startSignedIn("student1", B2bDashboard.class), TestHistory.class, R.string.test_history);
        RecyclerView list = history.findViewById(R.id.common_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Row 0 is the newest attempt. Its download button is what leads to that attempt's
        // analysis.
        row(list, 0).findViewById(R.id.download_btn).performClick();
        GeneralAnalysis a = open(history, GeneralAnalysis.class);
        a.findViewById(R.id.que_wise).performClick();
        TestAnalysisFragment review = (TestAnalysisFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.analysisPager + ":1");
        WebView web = review.getView().findViewById(R.id.passWeb);
        waitUntil(() -> "file:///android_asset/analysis.html".equals(shadowOf(web).getLastLoadedUrl()));
        // the test's image zip is fetched and unpacked into the cache
        waitUntil(() -> new File(review.cacheDir + "onlinetest/501/pie.svg").exists());
        // The stored test_images request names the zip after the test id, "/501.zip".
        assertEquals("/501.zip", server.data().stored("test_images").get(0).getString("file"));
        assertFalse(review.downloadFailed);
        List<JSONObject> qs = questions("501");
        assertEquals(1, review.resultArray[0]);
        assertEquals(2, review.resultArray[1]);
        assertEquals(0, review.resultArray[2]);
        // Index 1 is the second question, the one seedAttempt answered wrongly; its correct answer
        // text is the key decoded in questions().
        assertEquals(qs.get(1).getString("key"), review.correctAnswerTexts[1]);
        String key = qs.get(1).getString("key");
        // The expected solution is the key, ". ", and the option at index key minus 'A'. For key
        // "C" that is index 2, giving "C. " followed by the third option. "soluation" is the field
        // name as the resume JSON uses it.
        assertEquals(key + ". " + qs.get(1).getJSONArray("options").getString(key.charAt(0) - 'A'),
                review.resumeJson.getJSONObject(qs.get(1).getString("id")).getJSONObject("soluation").getString("solution"));
        // Opening the review stores one test_details row per question of test 501.
        assertEquals(qs.size(), review.dbHelper.countRows("test_details", "test_id = '501'"));

        // The page's part, as analysis.html plays it for the second question.
        TestJsBridge bridge = (TestJsBridge) shadowOf(web).getJavascriptInterface("interface_analysis");
        bridge.setQueText("Question 2 of " + qs.size());
        bridge.setAnsStatusText("Incorrect", "#C62828", 1, qs.get(1).getString("id"));
        bridge.saveInDB(1, 0, 1);
        // The view updates are checked only after the main looper has run its pending tasks.
        shadowOf(a.getMainLooper()).idle();
        assertEquals("Question 2 of " + qs.size(), review.questionTitle.getText().toString());
        assertEquals("Incorrect", review.statusText.getText().toString());
        // currentQuestion is the index 1 passed to setAnsStatusText, which is zero-based for the
        // second question.
        assertEquals(1, review.currentQuestion);

        review.getView().findViewById(R.id.report_error).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText("The right answer is missing");
        dialog.findViewById(R.id.submit).performClick();
        waitUntil(() -> server.data().stored("question_error").size() == 1);
        JSONObject report = server.data().stored("question_error").get(0);
        // The report names the question being shown (the second one) and carries the attempt id
        // 5001 from the intent.
        assertEquals(qs.get(1).getString("id"), report.getString("ques_id"));
        assertEquals("5001", report.getString("ttakenid"));
    }

    @Test
    public void theQuestionWisePageLoadsOnceTheTestsImagesAreUnpacked() throws Exception {
        // This version opens the analysis directly instead of through the history. It checks that
        // once analysis.html has loaded, the unpacked image is already there, so loading waits for
        // the unpack.
        seedAttempt("501", "5001", userId, 30);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GeneralAnalysis a = openAnalysis("501", "5001", 0);
        a.findViewById(R.id.que_wise).performClick();
        TestAnalysisFragment review = (TestAnalysisFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.analysisPager + ":1");
        WebView web = review.getView().findViewById(R.id.passWeb);
        waitUntil(() -> "file:///android_asset/analysis.html".equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(new File(review.cacheDir + "onlinetest/501/pie.svg").exists());
    }

    @Test
    public void reopeningABookTestsAnalysisFromTheHistoryClearsItsStoredTest() throws Exception {
        // 7001 is the book test; seeding and opening follow the same path as test 501 above.
        seedAttempt("7001", "5001", userId, 30);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHistory history = openFromHome(startSignedIn("student1", B2bDashboard.class), TestHistory.class, R.string.test_history);
        RecyclerView list = history.findViewById(R.id.common_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, 0).findViewById(R.id.download_btn).performClick();
        open(history, GeneralAnalysis.class).findViewById(R.id.que_wise).performClick();
        // This condition matches the stored test JSON row for this test and this student only.
        String stored = "test_id = '7001' AND user_id = '" + userId + "'";
        // Opening the question-wise page the first time stores exactly one test_json row for the
        // test.
        waitUntil(() -> ClassroomDatabase.getInstance(app).countRows("test_json", stored) == 1);
        row(list, 0).findViewById(R.id.download_btn).performClick();
        open(history, GeneralAnalysis.class);
        // The count is read right after the second open, with no wait, so the row must already be
        // cleared while that screen is being built.
        assertEquals(0, ClassroomDatabase.getInstance(app).countRows("test_json", stored));
    }

    @Test
    public void sectionalAnalysisHasARowPerSection() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        GeneralAnalysis a = openAnalysis("501", "5001", 0);
        a.findViewById(R.id.section_wise).performClick();
        RecyclerView rows = pageView(a, 2).findViewById(R.id.sectional_data);
        waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // The expected row count comes from the catalogue's section list for test 501.
        int sections = find(server.data().object("tests").getJSONArray("tests"), "id", "501").getJSONArray("sections").length();
        assertEquals(sections, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals(find(server.data().object("tests").getJSONArray("tests"), "id", "501").getJSONArray("sections").getJSONObject(0).getString("name"),
                text(first, R.id.section_name));
        // Both answered questions fall in the first section, so it shows 2 attempted, and 1 right
        // and 1 wrong as "1/1".
        assertTrue(text(first, R.id.attempt_total).startsWith("2/"));
        assertEquals("1/1", text(first, R.id.correct_wrong));
    }

    @Test
    public void timeAnalysisAgainstTheOthers() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        // A second student's attempt at 60 s per answered question gives the page other timings to
        // compare with.
        seedAttempt("501", "5003", "9103", 60);
        GeneralAnalysis a = openAnalysis("501", "5001", 0);
        a.findViewById(R.id.time_wise).performClick();
        View time = pageView(a, 3);
        RecyclerView rows = time.findViewById(R.id.time_data);
        waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(questions("501").size(), rows.getAdapter().getItemCount());
        // The first question's time is the 30 seconds seeded for this student.
        assertEquals("30 sec", text(rows.getChildAt(0), R.id.result));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.thumbsup_icon).getVisibility());
        // Row 2 is an unanswered question with a time of 0, and its thumbs-up icon is hidden.
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.thumbsup_icon).getVisibility());
        // The page's time text shows 60 seconds formatted as minutes and seconds.
        assertEquals("1:00 min", text(time, R.id.time_txt));
        time.findViewById(R.id.taken_btn).performClick();
        assertEquals("You did not take any time on any question", text(time, R.id.no_item));
        time.findViewById(R.id.saver_btn).performClick();
        // The saver filter leaves 2 rows, as many as the questions this attempt answered.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void friendsComparisonAgainstTheTopper() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        List<JSONObject> qs = questions("501");
        // This attempt is seeded second, so it is stored at index 1 of test_attempt.
        seedAttempt("501", "5003", "9103", 20);
        // the other student also gets the second question right
        JSONObject other = server.data().stored("test_attempt").get(1), result = new JSONObject(other.getString("json"));
        // The other student's second answer is changed to the correct key, which gives them two
        // right answers and makes them the topper.
        result.getJSONArray("questions").getJSONObject(1).put("useranswer", qs.get(1).getString("key"));
        other.put("json", result.toString());
        GeneralAnalysis a = openAnalysis("501", "5001", 0);
        a.findViewById(R.id.comparative_btn).performClick();
        View page = pageView(a, 4);
        waitUntil(() -> page.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        // The topper's displayed name is looked up in the users data by the beta_id used when
        // seeding.
        String topper = server.data().find("users", "beta_id", "9103").getString("name");
        assertEquals(topper, text(page.findViewById(R.id.first_row), R.id.tv_3));
        // three attempts of the test: the catalogue's seeded one (nothing answered), yours, the topper's
        assertEquals("66%", text(page.findViewById(R.id.second_row), R.id.tv_2));
        assertEquals("100%", text(page.findViewById(R.id.second_row), R.id.tv_3));
        String chart = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        // In each chart row, "You" has 1 in the third place where the topper has 2; the rows
        // differ only by the second question.
        assertTrue(chart, chart.contains("[\"You\",2,1,"));
        assertTrue(chart, chart.contains("[\"" + topper + "\",2,2,"));
    }

    @Test
    public void remedialTestFromAnAttemptThroughToItsAnalysis() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        GeneralAnalysis a = openAnalysis("501", "5001", 0);
        RecyclerView remedial = pageView(a, 0).findViewById(R.id.recycler_remedial);
        waitUntil(() -> remedial.getAdapter() != null && remedial.getChildCount() > 0);
        View row = remedial.getChildAt(0);
        assertEquals("Take Test", text(row, R.id.take_test));
        // Clicking "Take Test" makes the app request a generated remedial test, which the server
        // records under remedial_test.
        row.findViewById(R.id.take_test).performClick();
        waitUntil(() -> server.data().stored("remedial_test").size() == 1);
        JSONObject generated = server.data().stored("remedial_test").get(0);
        Intent info = null;
        // Started intents are taken and dropped until the one for TestInfo appears, with the main
        // looper run between checks.
        while (info == null || !info.getComponent().getClassName().equals(TestInfo.class.getName())) {
            shadowOf(a.getMainLooper()).idle();
            info = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(generated.getString("test_id"), info.getStringExtra("test_id"));
        assertEquals(generated.getString("ttaken_id"), info.getStringExtra("ttakenId"));
        // The generated test id returned by the server contains "gen".
        assertTrue(info.getStringExtra("test_id").contains("gen"));
        TestInfo infoScreen = Robolectric.buildActivity(TestInfo.class, info).setup().get();
        waitUntil(() -> text(infoScreen, R.id.nametest).startsWith("Remedial: "));
        assertEquals("1 questions", text(infoScreen, R.id.questioncount));

        // the remedial test in the list of remedial tests, with its weak topics
        RemedialTabList list = Robolectric.buildActivity(RemedialTabList.class).setup().get();
        waitUntil(() -> {
            RecyclerView r = list.findViewById(R.id.exam_level);
            return r != null && r.getChildCount() > 0;
        });
        View listed = ((RecyclerView) list.findViewById(R.id.exam_level)).getChildAt(0);
        assertEquals(text(row, R.id.test_name), text(listed, R.id.test_name));
        listed.findViewById(R.id.weak_topics).performClick();
        // Expanding weak topics fills their row with at least one child view.
        assertTrue(((android.view.ViewGroup) listed.findViewById(R.id.weak_topics_row)).getChildCount() > 0);

        // once taken, the brief page offers its analysis in GeneralAnalysisRemedial
        List<JSONObject> gq = questions(generated.getString("test_id"));
        assertFalse(gq.isEmpty());
        // Seeding an attempt under the generated ids stands for having taken the remedial test.
        seedAttempt(generated.getString("test_id"), generated.getString("ttaken_id"), userId, 10);
        // A fresh analysis screen is opened so the remedial row is rebuilt from the new state.
        GeneralAnalysis again = openAnalysis("501", "5001", 0);
        RecyclerView remedial2 = pageView(again, 0).findViewById(R.id.recycler_remedial);
        waitUntil(() -> remedial2.getAdapter() != null && remedial2.getChildCount() > 0);
        // Once the remedial test has an attempt, its button reads "Analysis" instead of "Take
        // Test".
        assertEquals("Analysis", text(remedial2.getChildAt(0), R.id.take_test));
        remedial2.getChildAt(0).findViewById(R.id.take_test).performClick();
        Intent analysis = shadowOf(again).getNextStartedActivity();
        assertEquals(GeneralAnalysisRemedial.class.getName(), analysis.getComponent().getClassName());
        GeneralAnalysisRemedial gar = Robolectric.buildActivity(GeneralAnalysisRemedial.class, analysis).setup().get();
        waitUntil(() -> !text(gar, R.id.attempt_count).isEmpty());
        // The remedial analysis counts the generated test's own questions, not those of test 501.
        assertEquals("" + gq.size(), text(gar, R.id.total_que));
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void remedialListKeepsItsPlaceWhenTheNextPageLoads() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        seedAttempt("504", "5004", userId, 30);
        seedAttempt("505", "5005", userId, 30);
        // Three attempts give three remedial tests; a page size of 2 splits them into a page of 2
        // and a page of 1.
        server.data().config().put("remedial_page_size", 2);
        RemedialTabList tabs = openFromHome(startSignedIn("student1", B2bDashboard.class), RemedialTabList.class, R.string.analysis_remedial_tests);
        waitUntil(() -> tabs.findViewById(R.id.exam_level) != null && ((RecyclerView) tabs.findViewById(R.id.exam_level)).getChildCount() == 2);
        RecyclerView list = tabs.findViewById(R.id.exam_level);
        // scrolled to the end of the first page, the second loads below it
        list.scrollBy(0, 1000);
        // The offset is recorded before the second page arrives. The test then checks it is
        // unchanged once the third item is appended.
        int offset = list.computeVerticalScrollOffset();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(offset > 0);
        assertEquals(offset, list.computeVerticalScrollOffset());
        list.scrollBy(0, 1000);
        // After scrolling again, the item at position 2 is the one from the second page.
        assertEquals("Remedial: English Language", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.test_name));
    }
}
