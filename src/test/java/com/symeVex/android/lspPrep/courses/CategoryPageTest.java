/*
 * Exercises the category page through the UI. openCategory reaches the page from the signed-in
 * home screen, list and row read its section lists, and openTopicTab follows a topic counter into
 * the tab screen built from the intent the page started. The tests check section contents, and the
 * target and extras of each launch from the tests, videos and PDF tabs. They also check that plans
 * and locked items start nothing, and that banners either start a web link screen or write a pack
 * to SharedPrefs. server.data() both supplies the seeded content and records stored requests such
 * as note_download.
 */
package com.symeVex.android.lspPrep.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.VideoPlayer;
import com.symeVex.android.lspPrep.classes.WebLinkNew;
import com.symeVex.android.lspPrep.classes.YouTubeVideoPlayer;
import com.symeVex.android.lspPrep.new_category_design.CategoryDetailModel;
import com.symeVex.android.lspPrep.new_category_design.CategoryTestTab;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The category page (CategoryDetailModel), its topic tabs (CategoryTestTab) and its plans. */
public class CategoryPageTest extends AppTestBase {

    private CategoryDetailModel openCategory() throws Exception {
        CategoryDetailModel page = openFromHome(startSignedIn("student1", B2bDashboard.class), CategoryDetailModel.class, R.string.category_page);
        // The banner section becoming visible is taken as the sign that the page's data has
        // arrived.
        waitUntil(() -> page.findViewById(R.id.v_banner).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The list inside one of the page's sections. */
    static RecyclerView list(Activity activity, int section) {
        // Each section is a container with a recycler_view child, so the section id alone picks
        // the list.
        return activity.findViewById(section).findViewById(R.id.recycler_view);
    }

    /** Taps a topic's counter and opens the tab screen it asks for. */
    private CategoryTestTab openTopicTab(CategoryDetailModel page, int topic, int counter) throws Exception {
        // counter is the id of the counter view to tap, such as v_count1 or v_count2, inside the
        // topic row at that position.
        row(list(page, R.id.v_topic_list), topic).findViewById(counter).performClick();
        Intent tab = shadowOf(page).getNextStartedActivity();
        assertEquals(CategoryTestTab.class.getName(), tab.getComponent().getClassName());
        // The captured intent is built into a live CategoryTestTab so that its pager can be
        // inspected.
        return Robolectric.buildActivity(CategoryTestTab.class, tab).setup().get();
    }

    @Test
    public void categoryPageShowsItsSectionsAndTheTopicTabsOpenTestsVideosAndPdfs() throws Exception {
        CategoryDetailModel page = openCategory();
        assertEquals("Banking", ((TextView) page.findViewById(R.id.tv_category_text)).getText().toString());
        assertEquals(2, list(page, R.id.v_banner).getAdapter().getItemCount());
        assertEquals(2, list(page, R.id.v_exam_level).getAdapter().getItemCount());
        assertEquals("Bank PO", text(row(list(page, R.id.v_exam_level), 0), R.id.tv_sub_cat));
        assertEquals("PO Prelims Mock Test 1", text(row(list(page, R.id.v_free_test), 0), R.id.tv_test_name));
        // The question count and the minutes are joined in the form "n Que | m Min".
        assertEquals("3 Que | 5 Min", text(row(list(page, R.id.v_free_test), 0), R.id.tv_que_time));
        assertEquals("Mock Tests", text(row(list(page, R.id.v_sub_cat_list), 1), R.id.tv_topic));

        // Pick the first sub-category: its topics with their counters.
        row(list(page, R.id.v_sub_cat_list), 0).performClick();
        // Picking a sub-category reloads the topic list. CommonUtil.loadingDialog going back to
        // null is taken as the load having ended.
        waitUntil(() -> CommonUtil.loadingDialog == null);
        View topic = row(list(page, R.id.v_topic_list), 0);
        assertEquals("Percentages", text(topic, R.id.sub_topic_name));
        // trim removes padding around the label. This topic's second counter is the PDF one,
        // showing a count of 2.
        assertEquals("Pdf (2)", text(topic.findViewById(R.id.v_count2), R.id.test_text).trim());

        // Tests tab: a test opens TestInfo with the extras TestInfo reads.
        CategoryTestTab tabs = openTopicTab(page, 0, R.id.v_count1);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // There are three pages: tests at 0, PDFs at 1 and videos at 2, which is how the later
        // setCurrentItem calls use them.
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView testList = pageList(pager, 0);
        assertEquals("Take Test", text(row(testList, 0), R.id.btn_action));
        row(testList, 0).findViewById(R.id.btn_action).performClick();
        Intent testInfo = shadowOf(tabs).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), testInfo.getComponent().getClassName());
        assertEquals("501", testInfo.getStringExtra("test_id"));
        // lang is read as an int with 0 as the default, so a missing extra would fail the
        // comparison with 1.
        assertEquals(1, testInfo.getIntExtra("lang", 0));
        assertEquals("1", testInfo.getStringExtra("main_cat_id"));
        assertEquals("Banking", testInfo.getStringExtra("main_cat_name"));

        // Videos tab: a YouTube video opens the YouTube player, another one the video player.
        pager.setCurrentItem(2);
        RecyclerView videos = pageList(pager, 2);
        // The player started depends on the link: the first video has a YouTube watch link, and
        // the second has a file under the server's uploads path.
        row(videos, 0).performClick();
        Intent youTube = shadowOf(tabs).getNextStartedActivity();
        assertEquals(YouTubeVideoPlayer.class.getName(), youTube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=pct101", youTube.getStringExtra("video_link"));
        row(videos, 1).performClick();
        Intent player = shadowOf(tabs).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/uploads/videos/percentages.mp4", player.getStringExtra("video_link"));

        // PDF tab: a PDF downloads once, then opens from the device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is reported as mounted before the first PDF tap, ahead of the download
        // into the external files directory.
        pager.setCurrentItem(1);
        RecyclerView pdfs = pageList(pager, 1);
        assertEquals("Percentages Notes", text(row(pdfs, 0), R.id.test_name));
        row(pdfs, 0).performClick();
        // The expected path is the external files directory followed by the signed-in user's id
        // and the file name, so each user's files sit in their own folder.
        File pdf = new File(CommonUtil.getExternalFilesDirPath(tabs) + SharedPrefs.getString(tabs, "user_id") + "/percentages.pdf");
        // peek leaves the intent queued, so getNextStartedActivity can still take it two lines
        // later.
        waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        assertTrue(pdf.exists());
        assertEquals(Intent.ACTION_VIEW, shadowOf(tabs).getNextStartedActivity().getAction());
        // The note_download count after the first open is kept so the test can show that the
        // second tap adds no request.
        int fetched = server.data().stored("note_download").size();
        row(pdfs, 0).performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // An unchanged count means the second tap opened the copy already on the device without
        // downloading again.
        assertEquals(fetched, server.data().stored("note_download").size());
    }

    /** The list of one pager page, once its request has answered. */
    private static RecyclerView pageList(ViewPager pager, int page) throws Exception {
        // Both the fragment's view and its recycler's adapter must exist before the list is
        // returned, so callers can read rows at once.
        androidx.fragment.app.FragmentPagerAdapter adapter = (androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter();
        waitUntil(() -> adapter.getItem(page).getView() != null
                && ((RecyclerView) adapter.getItem(page).getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        return adapter.getItem(page).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void plansShowAndALockedTestStaysLocked() throws Exception {
        CategoryDetailModel page = openCategory();
        View gold = row(list(page, R.id.v_plan_pricing), 0);
        assertEquals("Gold", text(gold, R.id.tv_name));
        assertEquals("Rs 999 / year", text(gold, R.id.tv_pricing));
        assertEquals(2, ((android.view.ViewGroup) gold.findViewById(R.id.ln_desc)).getChildCount());
        assertEquals("Silver", text(row(list(page, R.id.v_plan_pricing), 1), R.id.tv_name));
        gold.performClick();
        // Tapping a plan starts nothing, since getNextStartedActivity returns null when no intent
        // was queued.
        assertNull(shadowOf(page).getNextStartedActivity());

        // The Mock Tests sub-category lists its tests; the paid one is locked and opens nothing.
        row(list(page, R.id.v_sub_cat_list), 1).performClick();
        waitUntil(() -> CommonUtil.loadingDialog == null);
        // The Mock Tests sub-category fills v_topic_list with test rows, so tv_test_name and
        // btn_action are read from it.
        View locked = row(list(page, R.id.v_topic_list), 1);
        assertEquals("PO Prelims Mock Test 2", text(locked, R.id.tv_test_name));
        assertEquals("Unlock", text(locked, R.id.btn_action));
        locked.findViewById(R.id.btn_action).performClick();
        // A locked test shows the unlock_test alert and starts no activity.
        assertEquals(app.getString(R.string.unlock_test), alertText());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aTopicWithOnlyPdfsOpensOnThePdfTabAndALockedPdfIsNotDownloaded() throws Exception {
        CategoryDetailModel page = openCategory();
        View topic = row(list(page, R.id.v_topic_list), 1);
        // This topic has only PDFs, so its first counter is the PDF one, and the tab screen built
        // from it has a single page shown at index 0.
        assertEquals("Pdf (1)", text(topic.findViewById(R.id.v_count1), R.id.test_text).trim());
        CategoryTestTab tabs = openTopicTab(page, 1, R.id.v_count1);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        row(pageList(pager, 0), 0).performClick();
        assertEquals(app.getString(R.string.unlock_test), alertText());
        // No note_download request is stored, so the locked PDF is refused before any download.
        assertTrue(server.data().stored("note_download").isEmpty());
    }

    @Test
    public void bannersOpenTheirLinkWithItsTitleOrKeepThePickedPack() throws Exception {
        CategoryDetailModel page = openCategory();
        row(list(page, R.id.v_banner), 0).performClick();
        // The first banner starts WebLinkNew with its link, built on the server base URL, and with
        // its title as header_text.
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(WebLinkNew.class.getName(), link.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/offers.php", link.getStringExtra("link"));
        assertEquals("Offers", link.getStringExtra("header_text"));
        row(list(page, R.id.v_banner), 1).performClick();
        // The second banner starts nothing and instead stores the pack as JSON under
        // selectedPacks, which is checked by its productId and price.
        assertNull(shadowOf(page).getNextStartedActivity());
        String packs = SharedPrefs.getString(page, "selectedPacks");
        assertTrue(packs, packs.contains("\"productId\":\"P1\"") && packs.contains("\"price\":999"));
    }
}
