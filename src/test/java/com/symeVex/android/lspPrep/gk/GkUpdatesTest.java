/*
 * Tests the GK updates screens against stub server posts whose dates are set relative to today.
 * They cover the day list with its per-category View All, stepping to earlier dates and skipping
 * empty ones, and a post page with share and view-more. They also cover the vertical card pager
 * with a simulated swipe, and the server's messages for an empty day, an unknown post and an
 * unreachable server. Each test signs in first. rows reads the bound headings in screen order, and
 * tapRow taps a row or a view inside it.
 */
package com.symeVex.android.lspPrep.gk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.GkDailyPost;
import com.symeVex.android.lspPrep.classes.GkUpdates;
import com.symeVex.android.lspPrep.classes.GkUpdatesDatewise;
import com.symeVex.android.lspPrep.classes.GkUpdatesNew;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.vertical_pager_transforms.VerticalViewPagerNew;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GkUpdatesTest extends AppTestBase {
    /**
     * LocalDate.toString gives yyyy-MM-dd, the form the date label and the "date" extras are
     * compared against; both are computed at class load from the device clock.
     */
    private static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();

    @Before
    public void login() throws Exception {
        loginAs("student1");
    }

    /** The texts of the list's rows as they are bound, in order. */
    private static List<String> rows(Activity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.common_list);
        // Waits until every adapter item has a bound child, so this assumes all rows fit on
        // screen; any that did not would be missing from the result.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows use one of two text ids, and a row without gk_heading is read from
            // categoryheading, so headers and posts come out in one list in display order.
            TextView text = row.findViewById(R.id.gk_heading) != null ? row.findViewById(R.id.gk_heading) : row.findViewById(R.id.categoryheading);
            out.add(text.getText().toString());
        }
        return out;
    }

    private static void tapRow(Activity screen, int position, int id) {
        // An id of 0 means tap the row itself, and any other id taps that child view; position
        // counts bound children, not adapter items.
        View row = ((RecyclerView) screen.findViewById(R.id.common_list)).getChildAt(position);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    @Test
    public void categoriesWithPostsViewAllAndEarlierDate() throws Exception {
        GkUpdates gk = openFromHome(GkUpdates.class, R.string.gk_updates);
        // Today's list puts each category header before its post; the National post dated
        // yesterday is left out.
        assertEquals(List.of("National", "New metro line opens in the capital", "Sports", "India win the hockey series 3-1"), rows(gk));
        assertEquals("Date : " + TODAY, ((TextView) gk.findViewById(R.id.date_txt)).getText().toString());

        // View All of the first category lists every post of that category
        tapRow(gk, 0, R.id.categoryViewAll);
        // View All lists every National post, today's and yesterday's, not just today's.
        GkUpdatesDatewise national = open(gk, GkUpdatesDatewise.class);
        assertEquals(List.of("National", "New metro line opens in the capital", "Census report published"), rows(national));
        // and its arrows step from today (posted form)
        national.findViewById(R.id.prev_date).performClick();
        // The list shrinks once the earlier date's answer arrives, so the test waits on its size
        // before comparing.
        waitUntil(() -> rows(national).size() == 2);
        assertEquals(List.of("National", "Census report published"), rows(national));

        // An earlier date
        gk.findViewById(R.id.prev_date).performClick();
        // The label changes only after the request returns, so the test waits on its text.
        waitUntil(() -> ((TextView) gk.findViewById(R.id.date_txt)).getText().toString().equals("Date : " + YESTERDAY));
        assertEquals(List.of("National", "Census report published"), rows(gk));
    }

    @Test
    public void anEmptyEarlierDayShowsTheDayBeforeIt() throws Exception {
        GkUpdates gk = openFromHome(GkUpdates.class, R.string.gk_updates);
        rows(gk);
        TextView date = gk.findViewById(R.id.date_txt);
        gk.findViewById(R.id.prev_date).performClick();
        waitUntil(() -> date.getText().toString().equals("Date : " + YESTERDAY));
        // nothing two days ago: the day before that shows
        gk.findViewById(R.id.prev_date).performClick();
        // Three days ago is computed the same way as the date the screen should land on after
        // skipping the empty day.
        String threeDaysAgo = LocalDate.now().minusDays(3).toString();
        waitUntil(() -> date.getText().toString().equals("Date : " + threeDaysAgo));
        assertEquals(List.of("Sports", "Chess olympiad to be held in Chennai"), rows(gk));
    }

    @Test
    public void openPostAndDailyPost() throws Exception {
        GkUpdates gk = openFromHome(GkUpdates.class, R.string.gk_updates);
        rows(gk);
        // Position 3 is the Sports post row, which comes after National, its post, and the Sports
        // header; id 0 taps the whole row.
        tapRow(gk, 3, 0);
        Intent open = shadowOf(gk).peekNextStartedActivity();
        assertEquals("21", open.getStringExtra("postId"));
        assertEquals(TODAY, open.getStringExtra("date"));
        GkDailyPost post = open(gk, GkDailyPost.class);
        assertEquals("Sports", post.getSupportActionBar().getTitle().toString());
        // The post screen leaves its date in the static CommonUtil.date, which stays set after the
        // screen is gone.
        assertEquals(TODAY, CommonUtil.date);
        WebView page = post.findViewById(R.id.daily_post);
        // The body is loaded with loadDataWithBaseURL only after the post is fetched, so the test
        // waits for it before reading the HTML.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("India win the hockey series 3-1"));

        post.findViewById(R.id.share_friends).performClick();
        Intent share = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share is wrapped in a chooser, so the text is read from the inner intent held in
        // EXTRA_INTENT.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(server.baseUrl() + "/gk/post.php?id=21&date=" + TODAY));

        // View more finishes the post and opens the date-wise list of its category, which holds
        // both Sports posts.
        post.findViewById(R.id.view_more).performClick();
        assertTrue(post.isFinishing());
        GkUpdatesDatewise sports = open(post, GkUpdatesDatewise.class);
        assertEquals(List.of("Sports", "India win the hockey series 3-1", "Chess olympiad to be held in Chennai"), rows(sports));
    }

    @Test
    public void cardsStepBackOneEmptyDayAndSwipe() throws Exception {
        // Nothing today: the two posts of today move to yesterday
        JSONArray posts = server.data().object("gk").getJSONArray("posts");
        // Moving every post from days_ago 0 to 1 leaves today empty, so the card screen steps back
        // to yesterday and holds three cards there: yesterday's post and the two moved ones.
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getInt("days_ago") == 0) posts.getJSONObject(i).put("days_ago", 1);
        }
        GkUpdatesNew gk = openFromHome(GkUpdatesNew.class, R.string.gk_updates_new);
        VerticalViewPagerNew pager = gk.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals("Date : " + YESTERDAY, ((TextView) gk.findViewById(R.id.date_txt)).getText().toString());
        assertEquals(3, pager.getAdapter().getCount());

        // An upward swipe shows the next post
        assertEquals(0, pager.getCurrentItem());
        // The gesture starts at three-quarters height and moves up by a twentieth of the height
        // every 10 ms for ten steps. It ends half a height up, far enough for the pager to settle
        // on item 1.
        int x = pager.getWidth() / 2, y = pager.getHeight() * 3 / 4;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * pager.getHeight() / 20, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - pager.getHeight() / 2, 0));
        waitUntil(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void emptyDayInListsAndFailedRequests() throws Exception {
        // The date-wise list answers an empty day with the server's message
        GkUpdatesDatewise day = Robolectric.buildActivity(GkUpdatesDatewise.class,
                new Intent(app, GkUpdatesDatewise.class).putExtra("function", 1).putExtra("date", LocalDate.now().minusDays(2).toString())).setup().get();
        waitUntil(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        assertEquals("No GK updates for this date.", ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString());

        // A post the server doesn't know
        GkDailyPost post = Robolectric.buildActivity(GkDailyPost.class, new Intent(app, GkDailyPost.class)
                .putExtra("postId", "99").putExtra("title", "Sports").putExtra("date", TODAY)).setup().get();
        // The same static dialog is reused, so the test waits on its text rather than on the
        // dialog showing, which was already true from the previous step.
        waitUntil(() -> ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString().equals("Post not found."));

        // No answer from the server
        SharedPrefs.setString(app, "domain2", "http://127.0.0.1:1");
        GkUpdates gk = Robolectric.buildActivity(GkUpdates.class).setup().get();
        TextView message = gk.findViewById(R.id.no_item_text_new);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong. Please try later", message.getText().toString());
    }
}
