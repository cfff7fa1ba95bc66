/*
 * These tests check three rules the analysis depends on. An attempt id the server does not know
 * gets its alert, and confirming the alert closes the screen. A report shorter than ten characters
 * is neither sent nor allowed to close the dialog. An attempt with no wrong answers hides the
 * remedial section.
 */
package com.symeVex.android.lspPrep.analysis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the analysis jobs rest on: unknown attempts, refused reports, attempts without weak topics. */
public class AnalysisRulesTest extends AnalysisTestBase {

    @Test
    public void anUnknownAttemptShowsTheServersMessageAndCloses() throws Exception {
        // No attempt is seeded under id 4040, so the server has nothing for it.
        GeneralAnalysis a = openAnalysis("501", "4040", 0);
        // CommonUtil.alertDialog is a static field shared across screens, so the test reads the
        // dialog from there.
        waitUntil(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aReportNeedsTenCharacters() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        GeneralAnalysis a = openAnalysis("501", "5001", 0);
        a.findViewById(R.id.que_wise).performClick();
        View review = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.analysisPager + ":1").getView();
        waitUntil(() -> "file:///android_asset/analysis.html".equals(shadowOf((WebView) review.findViewById(R.id.passWeb)).getLastLoadedUrl()));
        review.findViewById(R.id.report_error).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText("too short");
        dialog.findViewById(R.id.submit).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(server.data().stored("question_error").isEmpty());
    }

    @Test
    public void anAttemptWithoutWrongAnswersOffersNoRemedialTest() throws Exception {
        seedAttempt("501", "5001", userId, 30);
        // the second answer, the wrong one, left out
        JSONObject attempt = server.data().stored("test_attempt").get(0);
        JSONObject result = new JSONObject(attempt.getString("json"));
        // "u" is the value seedAttempt uses for unanswered questions, so the attempt keeps one
        // right answer and has no wrong one.
        result.getJSONArray("questions").getJSONObject(1).put("useranswer", "u");
        attempt.put("json", result.toString());
        GeneralAnalysis a = openAnalysis("501", "5001", 0);
        // the score card, then the remedial list it asks for, both answered
        waitUntil(() -> !((TextView) a.findViewById(R.id.attempt_count)).getText().toString().isEmpty()
                && (CommonUtil.loadingDialog == null || !CommonUtil.loadingDialog.isShowing()));
        assertEquals(View.GONE, a.findViewById(R.id.lin_remedialTest).getVisibility());
    }
}
