/*
 * Robolectric tests of edge cases behind the history and solution screens. They cover a history
 * fragment asked to load before it has a view, an account with no attempts, no network followed by
 * a retry, and a solution asked for a question outside its test. Each test builds its screen
 * directly and waits for views to change state.
 */
package com.symeVex.android.lspPrep.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.BookSolution;
import com.symeVex.android.lspPrep.classes.TestHistory;
import com.symeVex.android.lspPrep.classes.TestHistoryTabList;
import com.symeVex.android.lspPrep.fragments.TestHistoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the history and solution jobs rest on. */
public class HistoryRulesTest extends HistoryTestBase {

    @Test
    public void aTabAskedToLoadBeforeItsViewExistsLoadsOnceShown() throws Exception {
        seedAttempt("501", "8001", 2);
        TestHistoryTabList host = Robolectric.buildActivity(TestHistoryTabList.class).setup().get();
        TestHistoryFragment tab = new TestHistoryFragment();
        // loadHistory is called before the fragment is added, so it has no view yet. Rows
        // appearing after commitNow show the load runs once the view exists.
        tab.loadHistory(host, "test_history");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.common_list);
        // Two rows: the seeded attempt plus the one already stored.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("PO Prelims Mock Test 1", text(row(list, 0), R.id.test_name));
        assertEquals("Normal", text(row(list, 0), R.id.test_type));
    }

    @Test
    public void noAttemptsShowTheServersMessage() throws Exception {
        // This replaces the student1 login from HistoryTestBase with an account expected to have
        // no attempts.
        loginAs("nocat");
        TestHistory history = Robolectric.buildActivity(TestHistory.class).setup().get();
        waitUntil(() -> history.findViewById(R.id.no_itm_txt).getVisibility() == View.VISIBLE);
        assertEquals("No tests in your history yet.", text(history, R.id.no_itm_txt));
    }

    @Test
    public void offlineHistoryOffersARetryThatLoadsIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network, the screen shows the retry view instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestHistory history = Robolectric.buildActivity(TestHistory.class).setup().get();
        View retry = history.findViewById(R.id.no_network);
        assertEquals(View.VISIBLE, retry.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        retry.performClick();
        RecyclerView list = history.findViewById(R.id.common_list);
        // One row: only the stored attempt, since nothing is seeded here.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void aQuestionOutsideTheTestShowsTheServersMessage() throws Exception {
        Intent intent = new Intent(app, BookSolution.class).putExtra("data", "1007")
                .putExtra("test_id", "512").putExtra("test_name", "Quant Sectional Test 1").putExtra("lang", 1);
        BookSolution book = Robolectric.buildActivity(BookSolution.class, intent).setup().get();
        // Clicking the first question's circle asks for the solution of question 1007 in test 512.
        // The server's refusal text must then appear.
        row(book.findViewById(R.id.ques_recycler), 0).findViewById(R.id.ques_circle).performClick();
        waitUntil(() -> book.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals("No solution for this question.", text(book, R.id.error_message));
    }
}
