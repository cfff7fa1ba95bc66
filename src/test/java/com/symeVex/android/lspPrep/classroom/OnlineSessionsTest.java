/*
 * Checks the online sessions screen, whose view pager holds a past tab and an upcoming tab, each a
 * fragment with its own RecyclerView that list reaches through TitledFragmentPagerAdapter. The
 * first test reads the seeded sessions in both tabs, their countdown text and the state of each
 * join button, then follows a join click to its view intent. The second adds a session to the
 * server data before the screen starts. It then lets real time pass so that the screen's own
 * update changes the button.
 */
package com.symeVex.android.lspPrep.classroom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.TitledFragmentPagerAdapter;
import com.symeVex.android.lspPrep.classes.OnlineSessiosActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class OnlineSessionsTest extends ClassroomTestBase {

    private static RecyclerView list(ViewPager pager, int page) {
        // The page index goes to getItem, and the fragment's view is searched for rec_pastSession.
        // Both tabs use that id, so one lookup serves the upcoming page too.
        return ((TitledFragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.rec_pastSession);
    }

    @Test
    public void upcomingSessionsCountDownAndJoinOpensTheLinkOnceActive() throws Exception {
        OnlineSessiosActivity screen = Robolectric.buildActivity(OnlineSessiosActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.session_tab_layout);
        ViewPager pager = screen.findViewById(R.id.session_viewpager);
        // The tab texts are read only after both tabs exist.
        waitUntil(() -> tabs.getTabCount() == 2);
        assertEquals("Past Sessions", tabs.getTabAt(0).getText().toString());
        assertEquals("Upcoming Sessions", tabs.getTabAt(1).getText().toString());

        // Past: the session that ended two days ago, without countdown or join
        RecyclerView past = list(pager, 0);
        assertEquals(View.VISIBLE, past.getVisibility());
        assertEquals(1, past.getAdapter().getItemCount());
        assertEquals("Algebra revision", text(past.getChildAt(0), R.id.tv_topic));
        // Past rows hide the join button entirely; they do not merely disable it.
        assertEquals(View.GONE, past.getChildAt(0).findViewById(R.id.btn_joinNow).getVisibility());

        // Upcoming: the one running now can be joined, the one tomorrow counts down and cannot
        pager.setCurrentItem(1);
        // Advancing the main looper one second gives the newly shown page time to bind its rows
        // and update its timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView upcoming = list(pager, 1);
        assertEquals(2, upcoming.getAdapter().getItemCount());
        View running = upcoming.getChildAt(0), tomorrow = upcoming.getChildAt(1);
        assertEquals("Kinematics doubts", text(running, R.id.tv_topic));
        // Timer text is hh:mm:ss. Two minute values are accepted because the clock may cross a
        // minute mark between listing the session and reading the text.
        assertTrue(text(running, R.id.tv_timer).matches("00:(49|50):\\d\\d"));
        // The first argument is the failure message, so a failed match prints the actual timer
        // text.
        assertTrue(text(tomorrow, R.id.tv_timer), text(tomorrow, R.id.tv_timer).matches("01:(29|30):\\d\\d"));
        assertFalse(tomorrow.findViewById(R.id.btn_joinNow).isEnabled());
        assertTrue(running.findViewById(R.id.btn_joinNow).isEnabled());

        // Only the running session's button is enabled, and its click starts an ACTION_VIEW intent
        // whose data is the session link.
        running.findViewById(R.id.btn_joinNow).performClick();
        Intent join = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://meet.example/j/1002", join.getDataString());
    }

    @Test
    public void aSessionOpeningWhileShownTurnsItsGrayJoinButtonGreen() throws Exception {
        // A start_minutes of 0.05 is three seconds ahead. The session is appended after the two
        // seeded ones, so it is read below as the third upcoming row.
        server.data().object("classroom").getJSONArray("sessions")
                .put(new JSONObject().put("topic", "Optics").put("start_minutes", 0.05).put("minutes", 30).put("link", "https://meet.example/j/1004"));
        OnlineSessiosActivity screen = Robolectric.buildActivity(OnlineSessiosActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.session_viewpager);
        waitUntil(() -> ((TabLayout) screen.findViewById(R.id.session_tab_layout)).getTabCount() == 2);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View optics = list(pager, 1).getChildAt(2);
        assertEquals("Optics", text(optics, R.id.tv_topic));
        assertFalse(optics.findViewById(R.id.btn_joinNow).isEnabled());
        // A plain ColorDrawable background marks the gray button of a session not yet open.
        assertTrue(optics.findViewById(R.id.btn_joinNow).getBackground() instanceof ColorDrawable);

        // the app reads the wall clock: the session opens three seconds after it was listed
        Thread.sleep(3000);
        // Idling the looper after the real sleep runs whatever the screen has queued, which must
        // enable the button and replace its ColorDrawable background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(optics.findViewById(R.id.btn_joinNow).isEnabled());
        assertFalse(optics.findViewById(R.id.btn_joinNow).getBackground() instanceof ColorDrawable);
    }
}
