/*
 * Exercises the VocketMain word list, its VocketDetailPager and the info dialog against the local
 * server's vocket data. The list mixes letter header rows with word rows. The side index beside it
 * must scroll the list to the section of the touched label. Two screen heights check both one
 * label per section and fewer labels than sections. Detail cards are read back from each page's
 * word view and from the HTML last loaded into its WebView, polled until that content arrives.
 */
package com.symeVex.android.lspPrep.vocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class VocketTest extends AppTestBase {

    /**
     * Signs in, opens the list from the home screen and waits until the list has an adapter.
     */
    private VocketMain openList() throws Exception {
        loginAs("student1");
        VocketMain main = openFromHome(VocketMain.class, R.string.e_vocket);
        ListView list = main.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        return main;
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView1)).getText().toString();
    }

    /** Touches the side index in the middle of its label at this index. */
    private static void touchLabel(LinearLayout sideIndex, int label) {
        // This is the centre of the label's slot. With 5 labels on an index 500 pixels high, label
        // 2 lies at 500 × 2.5 / 5 = 250.
        float y = sideIndex.getHeight() * (label + 0.5f) / sideIndex.getChildCount();
        long now = SystemClock.uptimeMillis();
        sideIndex.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Idling the main looper runs any work the touch posted, so the list's position is settled
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list has scrolled so that this row is in view. */
    private static void assertScrolledTo(ListView list, int position) {
        // Requiring the first visible row to be above 0 stops the check from passing only because
        // the row already showed at the top.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
    }

    private static boolean highlighted(VocketMain main, int label) {
        TextView view = (TextView) ((LinearLayout) main.findViewById(R.id.sideIndex)).getChildAt(label);
        // A label counts as highlighted when its text takes header_color.
        return view.getCurrentTextColor() == ContextCompat.getColor(main, R.color.header_color);
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void wordsAreGroupedByLetterAndTheSideIndexScrollsToASection() throws Exception {
        VocketMain main = openList();
        ListView list = main.findViewById(android.R.id.list);
        // Eleven rows in all, with a header row before each letter's words: A at 0 followed by its
        // two words, B at 3, C at 5.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("A", rowText(list, 0));
        assertEquals("Abate", rowText(list, 1));
        assertEquals("Abridge", rowText(list, 2));
        assertEquals("B", rowText(list, 3));
        assertEquals("C", rowText(list, 5));

        LinearLayout sideIndex = main.findViewById(R.id.sideIndex);
        assertEquals(5, sideIndex.getChildCount());
        assertEquals("C", ((TextView) sideIndex.getChildAt(2)).getText().toString());
        // Touching label C must bring row 5, the C header, into view and colour that label.
        touchLabel(sideIndex, 2);
        assertScrolledTo(list, 5);
        assertTrue(highlighted(main, 2));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aSideIndexDrawingFewerLabelsThanSectionsMapsEachLabelToItsSection() throws Exception {
        // Adds one word for each letter f to z, making 26 sections, and the taller screen then
        // draws 13 labels.
        for (char c = 'f'; c <= 'z'; c++) {
            server.data().array("vocket").put(new JSONObject().put("id", c).put("word", c + "word"));
        }
        VocketMain main = openList();
        ListView list = main.findViewById(android.R.id.list);
        LinearLayout sideIndex = main.findViewById(R.id.sideIndex);
        assertEquals(13, sideIndex.getChildCount());
        assertEquals("Y", ((TextView) sideIndex.getChildAt(12)).getText().toString());

        // Label 12 shows Y, so it must reach Y's section and not M, the section at index 12. The
        // 11 earlier rows plus a header and a word for each of the 19 letters f to x put the Y
        // header at 11 + 38 = 49.
        touchLabel(sideIndex, 12);
        assertEquals("Y", rowText(list, 49));
        assertScrolledTo(list, 49);
    }

    private static String card(ViewPager pager, int page) {
        View view = ((VocketPagerAdapter) pager.getAdapter()).getItem(page).getView();
        WebView web = view.findViewById(R.id.wvDetail);
        // Joins the word and the HTML last loaded into the card's WebView. Nothing follows the
        // colon until data has loaded, so polling never reads a null.
        return ((TextView) view.findViewById(R.id.tvWord)).getText() + ": "
                + (shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    private static void waitForCard(ViewPager pager, int page, String word, String meaning) throws Exception {
        waitUntil(() -> card(pager, page).startsWith(word + ": ") && card(pager, page).contains(meaning));
    }

    @Test
    public void aWordsCardShowsAndSwipesToTheNextAndPreviousWords() throws Exception {
        VocketMain main = openList();
        ListView list = main.findViewById(android.R.id.list);
        // Row 4 is Benign, the third word once the A and B headers are left out, so the detail
        // opens at position 2.
        list.getAdapter().getView(4, null, list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("position", -1));

        VocketDetailPager detail = Robolectric.buildActivity(VocketDetailPager.class, open).setup().get();
        ViewPager pager = detail.findViewById(R.id.vpVocket);
        waitForCard(pager, 2, "Benign", "gentle and kind");
        assertEquals(View.VISIBLE, detail.hintView.getVisibility());

        pager.setCurrentItem(3);
        waitForCard(pager, 3, "Candid", "truthful and straightforward");
        // Stepping back through page 2 to page 1 checks that the previous word loads as well.
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        waitForCard(pager, 1, "Abridge", "to shorten a text");
    }

    @Test
    public void theFirstWordOfflineShowsTheNoNetworkIcon() {
        // There is no active network from the start, and the single word is passed in the intent
        // instead of coming from the list.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ArrayList<VocketItem> words = new ArrayList<>();
        VocketItem word = new VocketItem();
        word.setTitle("Abate");
        word.setGroupId(1);
        words.add(word);
        Intent open = new Intent(app, VocketDetailPager.class).putExtra("position", 0).putParcelableArrayListExtra("data", words);
        VocketDetailPager detail = Robolectric.buildActivity(VocketDetailPager.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((VocketPagerAdapter) ((ViewPager) detail.findViewById(R.id.vpVocket)).getAdapter()).getItem(0).getView();
        // Offline, the page shows the no-network view and hides the card entirely.
        assertEquals(View.VISIBLE, page.findViewById(R.id.noNetwork).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.cardView).getVisibility());
    }

    @Test
    public void theInfoDialogOpensFromTheMenuAndCloses() throws Exception {
        VocketMain main = openList();
        // The info item must be on the toolbar's menu before it is clicked through the shadow.
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.evocket_info));
        shadowOf(main).clickMenuItem(R.id.evocket_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.e_vocket_info_desc), ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }
}
