package com.symeVex.android.lspPrep.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.classes.TestHistory;
import com.symeVex.android.lspPrep.classes.TestHistoryTabList;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;
import com.symeVex.android.lspPrep.fragments.TestHistoryFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** One test per job of the test history, from the home screen entry a user taps. */
public class HistoryJobsTest extends HistoryTestBase {

    @Test
    public void historyListsAttemptsNewestFirstPagesAndOpensAnAttempt() throws Exception {
        String[] tests = {"501", "502", "503", "504", "505", "506", "508", "511", "512", "521", "507"};
        for (int i = 0; i < tests.length; i++) seedAttempt(tests[i], "80" + i, i + 0.5);
        Intent intent = fromHome(R.string.test_history);
        assertEquals(TestHistory.class.getName(), intent.getComponent().getClassName());
        TestHistory history = Robolectric.buildActivity(TestHistory.class, intent).setup().get();
        RecyclerView list = history.findViewById(R.id.common_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        View newest = row(list, 0);
        assertEquals("PO Prelims Online Mock 7", text(newest, R.id.test_name));
        assertEquals("Score : 10.5", text(newest, R.id.score_card_time));
        assertTrue(text(newest, R.id.date).startsWith("Attempted on : 20"));
        assertEquals("Normal", text(newest, R.id.test_type));
        assertEquals("Analysis", text(newest, R.id.download_btn));

        // scrolled to the end: the second page (the last stored attempt and the seeded one) is added
        list.scrollBy(0, 5000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        View oldest = row(list, 11);
        assertEquals("PO Prelims Mock Test 9", text(oldest, R.id.test_name));
        assertEquals("Attempted on : 2019-03-07", text(oldest, R.id.date));

        // a test taken on the web opens its analysis page, any other its analysis screen
        newest.findViewById(R.id.download_btn).performClick();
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
}
