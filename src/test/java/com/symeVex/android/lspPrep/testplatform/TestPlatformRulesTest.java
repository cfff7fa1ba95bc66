/*
 * Covers the rules that test taking rests on: how an answer is stored against its whole-test index
 * and what the question palette counts. It also covers the error paths when the server no longer
 * knows a test, and the rating dialog. Every case runs after login() signs in student1. Server
 * failures are staged by deleting a test's entry from the local server's tests list after the test
 * has opened. The resulting alert is read from the static CommonUtil.alertDialog.
 */
package com.symeVex.android.lspPrep.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.RatingFeedbackDialog;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rules the test-taking jobs rest on, and their error paths. */
public class TestPlatformRulesTest extends PlatformTestBase {

    @Before
    public void login() throws Exception {
        loginAs("student1");
    }

    /**
     * Section 1, question 1 maps to index 4 because section 0 holds three questions. Answering it
     * twice must change the same state and the same row.
     */
    @Test
    public void answersAreGradedByTheirIndexInTheWholeTestAndUpdateTheirOwnRow() throws Exception {
        startTest(openTestInfo("501"));
        tick(1);
        show(1, 1);
        choose("D");
        assertEquals(1, fragment.answerStates[4]);
        // A new answer replaces the old one: answerStates[4] goes from 1 to 2, and the table still
        // holds six rows, with A in row 4.
        choose("A");
        assertEquals(2, fragment.answerStates[4]);
        show(0, 0);
        choose("B");
        assertEquals(1, fragment.answerStates[0]);
        assertEquals(6, rows("resume_test", "501").size());
        assertEquals("A", rows("resume_test", "501").get(4).getString("answer_given"));
    }

    @Test
    public void theQuestionPaletteCountsAnsweredMarkedAndUnansweredQuestions() throws Exception {
        startTest(openTestInfo("501"));
        choose("B");
        show(0, 1);
        fragment.flagIcon.performClick();
        show(0, 2);
        // The palette is drawn inside fragment.loadingDialog, which is where text(id) reads its
        // counts.
        page.openQuestionTrack(0);
        // Only question 0 is answered and only question 1 is flagged; question 2 has merely been
        // visited.
        assertEquals("1", text(R.id.round_answer_text));
        assertEquals("1", text(R.id.round_mark_review_text));
        assertEquals(3, fragment.questionGrid.getAdapter().getCount());
        // Tapping grid position 2 jumps to question 2 of the current section and asks the page to
        // show it.
        fragment.questionGrid.performItemClick(null, 2, 2);
        assertEquals(2, fragment.answerCounter);
        assertEquals("javascript:questionView(0,2)", shadowOf(fragment.webView).getLastLoadedUrl());
    }

    @Test
    public void anUploadTheServerRefusesEndsInAnErrorAndAnUnknownTestClosesTestInfo() throws Exception {
        startTest(openTestInfo("503"));
        choose("B");
        JSONArray tests = server.data().object("tests").getJSONArray("tests");
        // Drops test 503 from the server's list so that the coming upload is refused.
        for (int i = 0; i < tests.length(); i++) if (tests.getJSONObject(i).getString("id").equals("503")) tests.remove(i);
        submit();
        pageSubmits();
        // a refusal without update_entry ends in TestUploadTask's own message
        waitUntil(() -> "Something went wrong.".equals(alertTextOrNull()));
        // The refused upload leaves DTflag at N in the local row and stores no attempt.
        assertEquals("N", rows("test_info", "503").get(0).getString("DTflag"));
        assertTrue(server.data().stored("test_attempt").isEmpty());
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertTrue(platform.isFinishing());

        // Opening TestInfo directly for the now unknown test shows a different message, and
        // dismissing it closes TestInfo.
        TestInfo missing = Robolectric.buildActivity(TestInfo.class, new android.content.Intent(app, TestInfo.class)
                .putExtra("test_id", "503").putExtra("lang", 1)).setup().get();
        waitUntil(() -> "Something went wrong. Please try later".equals(alertTextOrNull()));
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void aPteTestWhoseNextPartDoesNotComeOffersRetry() throws Exception {
        SharedPrefs.setString(app, "main_cat_id", "107197");
        startTest(openTestInfo("551"));
        JSONArray tests = server.data().object("tests").getJSONArray("tests");
        for (int i = 0; i < tests.length(); i++) if (tests.getJSONObject(i).getString("id").equals("551")) tests.remove(i);
        tick(2);
        // With the test gone from the server, asking for the next part fails. The alert then shows
        // the network problem text and offers Retry.
        fragment.nextButton.performClick();
        waitUntil(() -> NetworkStatus.networkProblemMessage.equals(alertTextOrNull()));
        assertEquals("Retry", ((TextView) CommonUtil.alertDialog.findViewById(R.id.positive)).getText().toString());
    }

    @Test
    public void feedbackAfterTheAnalysisNeedsStarsAndAReasonAndReachesTheStandIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RatingFeedbackDialog dialog = new RatingFeedbackDialog(host, "501", "1", "8001");
        // Saving without stars is refused with a prompt. With five stars and the second of the
        // three reasons checked, the feedback reaches the server with this dialog's ttakenid.
        dialog.showRatingDialog();
        android.app.AlertDialog shown = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        shown.findViewById(R.id.save_rating).performClick();
        assertEquals("Please Rate this Test", alertText());
        ((android.widget.RatingBar) shown.findViewById(R.id.qual_rel)).setRating(5);
        android.widget.LinearLayout reasons = shown.findViewById(R.id.check_box_container);
        assertEquals(3, reasons.getChildCount());
        ((android.widget.CheckBox) reasons.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
        shown.findViewById(R.id.save_rating).performClick();
        waitUntil(() -> !server.data().stored("feedback").isEmpty());
        JSONObject stored = server.data().stored("feedback").get(0);
        assertEquals("5", stored.getString("rating"));
        assertEquals("28", stored.getString("feedback_id"));
        assertEquals("8001", stored.getString("ttakenid"));
        // Asking to show the dialog again after a save adds no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        dialog.showRatingDialog();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private String text(int id) {
        return ((TextView) fragment.loadingDialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns null until any alert has been created, so waitUntil can poll before one appears.
     */
    private static String alertTextOrNull() {
        return CommonUtil.alertDialog == null ? null : alertText();
    }
}
