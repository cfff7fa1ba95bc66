/*
 * Drives test taking end to end under Robolectric. Each case signs in, opens TestInfo for a test,
 * starts it into TestPlatform and its fragment, then moves time and answers forward with helpers
 * from PlatformTestBase. Progress is checked in three places: the fragment's fields and views,
 * local rows read back with rows(table, testId), and what the local server stored. The countdown
 * lives in the static TestPlatformFragment.timeLeft. A submission runs the calculateResult
 * JavaScript call and pageSubmits() before the server holds a test_attempt row.
 */
package com.symeVex.android.lspPrep.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.TestHistory;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The jobs of taking a test, from TestInfo as a user starts them. */
public class TakingATestTest extends PlatformTestBase {

    /**
     * Checks the details TestInfo shows before the start and that the test's images land under
     * imagesDirectory. It then checks that starting hands the test to the page through
     * getJsonWhole, and that the timer counts down and is saved.
     */
    @Test
    public void readsInstructionsDownloadsAndStartsWithTheTimerRunning() throws Exception {
        loginAs("student1");
        TestInfo info = openTestInfo("501");
        assertEquals("PO Prelims Mock Test 1", info.nameView.getText().toString());
        assertTrue(info.instructionView.getText().toString().contains("Each question carries 1 mark"));
        assertEquals(2, ((HeaderViewListAdapter) info.sectionList.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("Start", info.startButton.getText().toString());
        // The image arrives in the background, so the test polls for pie.svg instead of asserting
        // at once.
        waitUntil(() -> new File(info.imagesDirectory + "onlinetest/501/pie.svg").exists());

        startTest(info);
        assertEquals("Quantitative Aptitude", fragment.sectionNameText.getText().toString());
        assertTrue(shadowOf(fragment.webView).getLastEvaluatedJavascript().startsWith("javascript:getJsonWhole({"));
        // Three ticks take the timer from 600 to 597 seconds, and 597 is 9 minutes 57 seconds,
        // shown as 09:57.
        tick(3);
        assertEquals(597L, (long) TestPlatformFragment.timeLeft);
        assertEquals("09:57", TestPlatformFragment.quesTimerView.getText().toString());
        // There is one resume_test row per question, three in each of the two sections, which
        // makes 6. The remaining time is saved beside them in test_json.
        assertEquals(6, rows("resume_test", "501").size());
        assertEquals("597", rows("test_json", "501").get(0).getString("time_to_resume_test"));
    }

    /**
     * Moves between sections and questions while time passes. It checks that each answer and mark
     * lands in its own question's row and that the elapsed time is split among the questions.
     */
    @Test
    public void answersAndMarksAcrossSectionsAreSavedAndTimed() throws Exception {
        loginAs("student1");
        startTest(openTestInfo("501"));
        tick(2);
        choose("B");
        fragment.nextButton.performClick();
        leave(false);
        show(0, 1);
        fragment.flagIcon.performClick();
        assertTrue(fragment.markedFlags[1]);
        tick(2);
        leave(false);
        show(1, 0);
        choose("A");
        fragment.nextButton2.performClick();
        leave(false);
        show(0, 1);
        tick(1);

        List<JSONObject> saved = rows("resume_test", "501");
        assertEquals(6, saved.size());
        // Rows follow whole-test order, so question 0 of section 1 is row 3. Row 2 was never
        // answered and still holds u.
        assertEquals("B", saved.get(0).getString("answer_given"));
        assertEquals("1", saved.get(1).getString("is_marked"));
        assertEquals("A", saved.get(3).getString("answer_given"));
        assertEquals("u", saved.get(2).getString("answer_given"));
        assertEquals(1, fragment.answerCounter);
        // Sums the seconds recorded per question. The ticks add up to 2 + 2 + 1 = 5, so at least 5
        // seconds are spread over the questions, and the timer has dropped from 600 by at least
        // that much.
        int seconds = 0;
        for (int spent : fragment.answerMarks) seconds += spent;
        assertTrue(seconds >= 5 && TestPlatformFragment.timeLeft <= 600 - seconds);
        // Both questions got time, because ticks ran while each one was shown: two before leaving
        // question 0 and two after flagging question 1.
        assertTrue(fragment.answerMarks[0] > 0 && fragment.answerMarks[1] > 0);
        assertEquals("" + TestPlatformFragment.timeLeft, rows("test_json", "501").get(0).getString("time_to_resume_test"));
    }

    /**
     * Answers one question and flags another, exits through the back-press dialog, then reopens
     * the test. The answers, the mark, the position and the remaining time must all come back.
     */
    @Test
    public void leavingAndComingBackResumesAtTheSavedQuestion() throws Exception {
        loginAs("student1");
        startTest(openTestInfo("501"));
        tick(2);
        choose("C");
        leave(false);
        show(1, 1);
        fragment.flagIcon.performClick();
        tick(3);
        // A back press opens the fragment's error dialog, and its positive button is the exit path
        // that runs saveAndExit in the page.
        platform.onBackPressed();
        fragment.errorDialog.findViewById(R.id.dialog_pos_btn).performClick();
        assertEquals("javascript:saveAndExit()", shadowOf(fragment.webView).getLastLoadedUrl());
        leave(true);
        assertTrue(platform.isFinishing());
        // The resumed fragment must start from the remaining time written on exit.
        long saved = rows("test_json", "501").get(0).getLong("time_to_resume_test");

        TestInfo again = openTestInfo("501");
        // A test with saved progress offers Resume instead of Start.
        assertEquals("Resume", again.startButton.getText().toString());
        answers = null;
        again.startButton.performClick();
        // The resumed platform is built from the intent that the Resume click started.
        platform = Robolectric.buildActivity(TestPlatform.class, shadowOf(again).getNextStartedActivity()).setup().get();
        fragment = platform.fragment;
        assertEquals(saved, fragment.remainingSeconds);
        fragment.sectionDialog.findViewById(R.id.dialog_pos_btn).performClick();
        // The saved answers reach answerString and markedFlags only once the page has finished
        // loading.
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, PAGE);
        // Answers are joined with |, one per question, with u for each unanswered one. Only
        // question 0 holds C.
        assertTrue(fragment.answerString.startsWith("C|u|u|u|u|u"));
        // Index 4 is section 1, question 1, the question flagged before the exit.
        assertTrue(fragment.markedFlags[4]);
        tick(2);
        ShadowLooper.idleMainLooper();
        // The resumed position is question 4 counted over the whole test, which is question 1
        // within section 1.
        assertEquals(4, fragment.answerCounter);
        assertEquals(1, fragment.currentQuestion2);
        assertEquals(1, fragment.inSectionCounter);
        // Two more ticks count down from the saved value, so timeLeft falls below it but by less
        // than 5.
        assertTrue(TestPlatformFragment.timeLeft < saved && TestPlatformFragment.timeLeft > saved - 5);
    }

    /**
     * Starts from the home dashboard, answers three questions and submits. The upload, the rating
     * screen and the analysis must all carry this attempt's ttakenId.
     */
    @Test
    public void submittingFromHomeUploadsAndOpensTheScoreCardOfThisAttemptWithItsRemedialTests() throws Exception {
        startTest(openTestInfo(openTestsFromHome(startSignedIn("student1", B2bDashboard.class)), "PO Prelims Mock Test 1"));
        String ttakenId = platform.getIntent().getStringExtra("ttakenId");
        choose("B");
        leave(false);
        show(0, 1);
        choose("D");
        leave(false);
        show(1, 0);
        choose("A");
        tick(2);
        submit();
        assertEquals("javascript:calculateResult()", shadowOf(fragment.webView).getLastLoadedUrl());
        pageSubmits();
        assertEquals(6, rows("test_details", "501").size());
        // The upload runs in the background, so the test polls until the server holds the attempt.
        waitUntil(() -> server.data().stored("test_attempt").size() == 1);

        JSONObject attempt = server.data().stored("test_attempt").get(0);
        assertEquals(ttakenId, attempt.getString("ttakenid"));
        assertEquals(2, attempt.getInt("correct"));
        assertEquals(1, attempt.getInt("wrong"));
        // At 1 mark per correct answer, 2 correct and 1 wrong coming to 1.75 means the wrong
        // answer cost 0.25.
        assertEquals(1.75, attempt.getDouble("score"), 0.001);
        waitUntil(() -> shadowOf(platform).peekNextStartedActivity() != null);
        Intent rate = shadowOf(platform).getNextStartedActivity();
        // Once the upload succeeds, the local test_info row for the test is gone.
        assertTrue(rows("test_info", "501").isEmpty());
        assertEquals(RateTest.class.getName(), rate.getComponent().getClassName());
        assertEquals(ttakenId, rate.getStringExtra("ttakenId"));
        assertTrue(rate.getBooleanExtra("show_sectional_analysis", false));

        RateTest rating = Robolectric.buildActivity(RateTest.class, rate).setup().get();
        // Skipping the rating leads on to GeneralAnalysis with the same ttakenId.
        rating.skipText.performClick();
        GeneralAnalysis analysis = open(rating, GeneralAnalysis.class);
        assertEquals(ttakenId, analysis.getIntent().getStringExtra("ttakenId"));
        waitUntil(() -> !text(analysis, R.id.attempt_count).isEmpty());
        assertEquals("3", text(analysis, R.id.attempt_count));
        assertEquals("2", text(analysis, R.id.correct_val));
        // Three attempted and two right give 2 / 3 = 66.67% accuracy. The score is out of 6, the
        // number of questions.
        assertEquals("1.75/6", text(analysis, R.id.score_value));
        assertEquals("66.67%", text(analysis, R.id.accuracy_value));
        assertEquals("100", text(analysis, R.id.percentile_value));
        RecyclerView remedial = analysis.findViewById(R.id.recycler_remedial);
        waitUntil(() -> remedial.getAdapter() != null && remedial.getChildCount() > 0);
        assertEquals("Take Test", text(remedial.getChildAt(0), R.id.take_test));
    }

    /**
     * Answers two verbal questions and submits. The GMAT card is then reached from TestHistory
     * instead of from the rating screen.
     */
    @Test
    public void aMockGmatTestSubmittedOpensItsGmatScoreCardFromTheHistory() throws Exception {
        startTest(openTestInfo(openTestsFromHome(startSignedIn("gmat1", B2bDashboard.class)), "GMAT Mock Test 1"));
        choose("B");
        leave(false);
        show(0, 1);
        choose("A");
        tick(2);
        submit();
        pageSubmits();
        waitUntil(() -> server.data().stored("test_attempt").size() == 1);

        TestHistory history = openFromHome(TestHistory.class, R.string.test_history);
        RecyclerView list = history.findViewById(R.id.common_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.download_btn).performClick();
        GeneralAnalysis analysis = open(history, GeneralAnalysis.class);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // fetches the view of the first page.
        View brief = analysis.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.analysisPager + ":0").getView();
        waitUntil(() -> !text(brief, R.id.total_scorecard).isEmpty());
        // verbal: one right, one wrong (30 of 60 scaled); quantitative: none
        View attempted = brief.findViewById(R.id.row_attempted), correct = brief.findViewById(R.id.row_correct);
        assertEquals("2", text(attempted, R.id.tv_1));
        assertEquals("0", text(attempted, R.id.tv_3));
        assertEquals("1", text(correct, R.id.tv_1));
        assertEquals("30", text(brief.findViewById(R.id.row_scaled_score), R.id.tv_1));
        assertEquals("Score", text(brief.findViewById(R.id.row_score), R.id.tv_2));
        assertEquals("350", text(brief, R.id.total_scorecard));
    }

    /**
     * Lets the section timers run out instead of submitting. The first section ends on its own and
     * writes a sectional_timing row, the second section starts, and when its time also runs out
     * the test is submitted with no click.
     */
    @Test
    public void timeRunningOutMovesToTheNextSectionAndThenSubmits() throws Exception {
        startTest(openTestInfo(openTestsFromHome(startSignedIn("pte1", B2bDashboard.class)), "Timed Sections Paper"));
        choose("B");
        tick(4);
        assertEquals(1, rows("sectional_timing", "541").size());
        tick(3);
        assertEquals(1, fragment.currentSection);
        assertEquals(2, fragment.answerCounter);
        show(1, 0);
        choose("C");
        tick(7);
        assertEquals("javascript:calculateResult()", shadowOf(fragment.webView).getLastLoadedUrl());
        // The next button is disabled once submission has begun.
        assertFalse(fragment.nextButton.isEnabled());
        pageSubmits();
        waitUntil(() -> server.data().stored("test_attempt").size() == 1);
        // Only one of the two answers, B in the first section or C in the second, counts as
        // correct.
        assertEquals(1, server.data().stored("test_attempt").get(0).getInt("correct"));
    }
}
