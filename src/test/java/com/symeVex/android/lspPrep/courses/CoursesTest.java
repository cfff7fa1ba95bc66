/*
 * Walks assigned courses, sub-courses and assigned tests through the UI against the test server.
 * Course screens are reached through openFromHome or built directly after loginAs. Topic counters
 * open dialogs that SubCoursesAdapter keeps in static fields, and listRow reads their ListView
 * rows once those rows are laid out. Two tests point the domain2 setting at a port where nothing
 * answers. One checks the error alert and that the loading dialog is cleared. The other checks
 * that a failed tab loads again when picked a second time. The last test uses a user with nothing
 * assigned.
 */
package com.symeVex.android.lspPrep.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SubCoursesAdapter;
import com.symeVex.android.lspPrep.classes.AssignedCourses;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.MyAssignedTests;
import com.symeVex.android.lspPrep.classes.SubCourses;
import com.symeVex.android.lspPrep.classes.VideoPlayer;
import com.symeVex.android.lspPrep.classes.YouTubeVideoPlayer;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Assigned courses, their sub-courses and topics (AssignedCourses, SubCourses) and assigned tests. */
public class CoursesTest extends AppTestBase {

    /** The rows of a dialog's or screen's list, laid out. */
    private static View listRow(ListView list, int position) throws Exception {
        // A ListView only has children for rows that are laid out, so the wait is on the child
        // count passing the position, not on the adapter count.
        waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void assignedCoursesOpenTheirSubCoursesAndEachTopicsTestsVideosAndNotes() throws Exception {
        // The static dialog fields are cleared so a dialog left over from earlier cannot satisfy
        // the waits below.
        SubCoursesAdapter.testsDialog = SubCoursesAdapter.videosDialog = SubCoursesAdapter.notesDialog = null;
        AssignedCourses courses = openFromHome(startSignedIn("student1", B2bDashboard.class), AssignedCourses.class, R.string.assigned_courses);
        RecyclerView list = courses.findViewById(R.id.courses_recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Interview Skills", text(row(list, 1), R.id.course_name));
        row(list, 1).performClick();
        // The second course starts nothing when tapped, while the first starts SubCourses with its
        // course_id as an extra.
        assertNull(shadowOf(courses).getNextStartedActivity());
        row(list, 0).performClick();
        Intent open = shadowOf(courses).getNextStartedActivity();
        assertEquals(SubCourses.class.getName(), open.getComponent().getClassName());
        assertEquals("c1", open.getStringExtra("course_id"));

        SubCourses subCourses = Robolectric.buildActivity(SubCourses.class, open).setup().get();
        ViewPager pager = subCourses.findViewById(R.id.courses_viewpager);
        // The pager's adapter is awaited before the tab count and tab titles are read.
        waitUntil(() -> pager.getAdapter() != null);
        TabLayout tabs = subCourses.findViewById(R.id.courses_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Reasoning", tabs.getTabAt(1).getText().toString());
        RecyclerView topics = subCourses.findViewById(R.id.topics_recyclerview);
        waitUntil(() -> topics.getAdapter() != null);
        View topic = row(topics, 0);
        assertEquals("Percentages", text(topic, R.id.topic_name));
        // Each counter keeps a leading space and shows its count in brackets.
        assertEquals(" Tests (2)", text(topic, R.id.tests_count));
        assertEquals(" Videos (2)", text(topic, R.id.videos_count));
        assertEquals(" Notes (1)", text(topic, R.id.notes_count));

        topic.findViewById(R.id.tests_count).performClick();
        waitUntil(() -> SubCoursesAdapter.testsDialog != null && SubCoursesAdapter.testsDialog.isShowing());
        // The tests dialog is reached through the static field that SubCoursesAdapter sets, not
        // through the activity's own views.
        View test = listRow((ListView) SubCoursesAdapter.testsDialog.findViewById(R.id.test_list), 0);
        assertEquals("PO Prelims Mock Test 1", text(test, R.id.test_title));
        assertEquals("Ques: 3 | Time: 5 min(s)", text(test, R.id.test_info));
        test.findViewById(R.id.test_btn).performClick();
        Intent testInfo = shadowOf(subCourses).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), testInfo.getComponent().getClassName());
        assertEquals("501", testInfo.getStringExtra("test_id"));
        // Here the btn extra is Start, while the assigned-tests screen below labels its button
        // Take Test.
        assertEquals("Start", testInfo.getStringExtra("btn"));

        topic.findViewById(R.id.videos_count).performClick();
        waitUntil(() -> SubCoursesAdapter.videosDialog != null && SubCoursesAdapter.videosDialog.isShowing());
        ListView videos = SubCoursesAdapter.videosDialog.findViewById(R.id.video_list);
        assertEquals("Percentages worked examples", text(listRow(videos, 1), R.id.video_name));
        // Row 0 holds a YouTube link and row 1 the course's own file, so the two taps start
        // different players.
        listRow(videos, 0).performClick();
        Intent video = shadowOf(subCourses).getNextStartedActivity();
        assertEquals(YouTubeVideoPlayer.class.getName(), video.getComponent().getClassName());
        // the course's own video file plays in the video player
        listRow(videos, 1).performClick();
        video = shadowOf(subCourses).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/uploads/videos/percentages.mp4", video.getStringExtra("video_link"));
        // Opening the link directly checks that the server serves the file as video/mp4 with
        // status 200, not only that the link is built correctly.
        HttpURLConnection served = (HttpURLConnection) new URL(video.getStringExtra("video_link")).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("video/mp4", served.getContentType());
        // The videos dialog is closed with its cancel button before the notes counter is tapped.
        SubCoursesAdapter.videosDialog.findViewById(R.id.videos_dialog_cancel).performClick();

        topic.findViewById(R.id.notes_count).performClick();
        waitUntil(() -> SubCoursesAdapter.notesDialog != null && SubCoursesAdapter.notesDialog.isShowing());
        ListView notes = SubCoursesAdapter.notesDialog.findViewById(R.id.notes_list);
        assertEquals("Percentages Notes", text(listRow(notes, 0), R.id.note_name));

        // The second tab loads its own topics when picked.
        pager.setCurrentItem(1);
        androidx.fragment.app.FragmentPagerAdapter adapter = (androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter();
        // Switching tabs builds the second fragment, whose topic list fills from its own request,
        // so both its view and that list's adapter are awaited.
        waitUntil(() -> adapter.getItem(1).getView() != null
                && ((RecyclerView) adapter.getItem(1).getView().findViewById(R.id.topics_recyclerview)).getAdapter() != null);
        RecyclerView second = adapter.getItem(1).getView().findViewById(R.id.topics_recyclerview);
        assertEquals("Coding-Decoding", text(row(second, 0), R.id.topic_name));
        // The first Reasoning topic hides its videos counter with GONE.
        assertEquals(View.GONE, row(second, 0).findViewById(R.id.videos_count).getVisibility());
    }

    @Test
    public void assignedTestsListTheUsersTestsAndOpenThem() throws Exception {
        loginAs("student1");
        MyAssignedTests screen = Robolectric.buildActivity(MyAssignedTests.class).setup().get();
        ListView list = screen.findViewById(R.id.assigned_tests_list);
        // listRow waits until the second row is laid out, and only then is the adapter count
        // checked.
        View second = listRow(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PO Prelims Mock Test 2", text(second, R.id.test_title));
        assertEquals("Take Test", text(second, R.id.test_btn));
        // The second test's button passes both its id and its name to TestInfo as extras.
        second.findViewById(R.id.test_btn).performClick();
        Intent testInfo = shadowOf(screen).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), testInfo.getComponent().getClassName());
        assertEquals("502", testInfo.getStringExtra("test_id"));
        assertEquals("PO Prelims Mock Test 2", testInfo.getStringExtra("test_name"));
    }

    @Test
    public void aTopicsVideosWithNoAnswerShowAnErrorAndFreeTheScreen() throws Exception {
        loginAs("student1");
        // alertDialog is cleared so the wait below can only pass on an alert raised by this
        // request.
        CommonUtil.alertDialog = null;
        AssignedCourses courses = Robolectric.buildActivity(AssignedCourses.class).setup().get();
        RecyclerView list = courses.findViewById(R.id.courses_recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        row(list, 0).performClick();
        SubCourses subCourses = open(courses, SubCourses.class);
        RecyclerView topics = subCourses.findViewById(R.id.topics_recyclerview);
        waitUntil(() -> topics.getAdapter() != null);
        View topic = row(topics, 0);

        // No answer from the server
        SharedPrefs.setString(app, "domain2", "http://127.0.0.1:1");
        // Only domain2 changes, and only after the topic list has loaded, so the videos request is
        // the one that gets no answer.
        topic.findViewById(R.id.videos_count).performClick();
        waitUntil(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        // The loading dialog must be gone once the error shows, so the screen is not left behind
        // it.
        assertNull(CommonUtil.loadingDialog);
    }

    @Test
    public void aTabWhoseTopicsFailedShowsThemWhenPickedAgain() throws Exception {
        loginAs("student1");
        AssignedCourses courses = Robolectric.buildActivity(AssignedCourses.class).setup().get();
        RecyclerView list = courses.findViewById(R.id.courses_recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        row(list, 0).performClick();
        SubCourses subCourses = open(courses, SubCourses.class);
        RecyclerView first = subCourses.findViewById(R.id.topics_recyclerview);
        waitUntil(() -> first.getAdapter() != null);
        TabLayout tabs = subCourses.findViewById(R.id.courses_tab_layout);
        // The second tab's fragment view is taken before the tab is selected and reused after the
        // retry, so this same view must end up showing the retried topics.
        View reasoning = ((androidx.fragment.app.FragmentPagerAdapter) ((ViewPager) subCourses.findViewById(R.id.courses_viewpager)).getAdapter()).getItem(1).getView();

        // No answer from the server for the second tab, then it is picked again
        String domain = SharedPrefs.getString(app, "domain2");
        // The working domain is saved here so it can be restored once the failure has shown.
        SharedPrefs.setString(app, "domain2", "http://127.0.0.1:1");
        tabs.getTabAt(1).select();
        // subcourses_no_itm_txt becoming visible marks the failed load.
        waitUntil(() -> reasoning.findViewById(R.id.subcourses_no_itm_txt).getVisibility() == View.VISIBLE);
        SharedPrefs.setString(app, "domain2", domain);
        // Selecting the first tab and then the second tab again makes the second tab load with the
        // restored domain.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        RecyclerView topics = reasoning.findViewById(R.id.topics_recyclerview);
        waitUntil(() -> topics.getAdapter() != null);
        // The recycler must be visible again after the retry, not left hidden behind the empty
        // text.
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertEquals("Coding-Decoding", text(row(topics, 0), R.id.topic_name));
    }

    @Test
    public void aUserWithoutCoursesOrTestsSeesTheServersMessage() throws Exception {
        // When signed in as nocat, both screens show the text the server sends in place of a list.
        loginAs("nocat");
        AssignedCourses courses = Robolectric.buildActivity(AssignedCourses.class).setup().get();
        TextView empty = courses.findViewById(R.id.courses_no_itm_txt);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No course is assigned to you yet.", empty.getText().toString());
        // MyAssignedTests uses its own empty text view, no_itm_txt.
        MyAssignedTests tests = Robolectric.buildActivity(MyAssignedTests.class).setup().get();
        TextView none = tests.findViewById(R.id.no_itm_txt);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No test is assigned to you yet.", none.getText().toString());
    }
}
