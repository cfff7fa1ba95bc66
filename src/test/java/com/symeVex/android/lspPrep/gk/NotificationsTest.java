/*
 * Tests both notification screens. NotificationsNew loads a paged list from the server, marks a
 * notice read when it is opened and opens it according to its type. Notifications lists rows kept
 * in the local "Notifications" table, and both screens can delete one row or clear them all. Each
 * test signs in and starts a fresh dashboard in home, and the local openFromHome taps the entry
 * whose text matches a string resource. store and storedCount write and count that table directly,
 * and latestDialog waits for a dialog whose content is inflated.
 */
package com.symeVex.android.lspPrep.gk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.NotificationWebView;
import com.symeVex.android.lspPrep.classes.Notifications;
import com.symeVex.android.lspPrep.classes.NotificationsNew;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class NotificationsTest extends AppTestBase {
    /**
     * Rebuilt before each test, so entries tapped in one test never carry over to the next.
     */
    private B2bDashboard home;

    @Before
    public void login() throws Exception {
        loginAs("student1");
        home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
    }

    /**
     * The title comes first here, unlike the inherited openFromHome that takes the class first;
     * each entry whose text matches is clicked, and with no match nothing is clicked.
     */
    private <T extends Activity> T openFromHome(int title, Class<T> screen) {
        ViewGroup entries = home.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(app.getString(title))) {
                entries.getChildAt(i).performClick();
            }
        }
        return open(home, screen);
    }

    /**
     * Each row gets the message title + " text", user id "9101" and a type. In these tests type 1
     * opens in a dialog and type 2 with a URL opens a web page.
     */
    private static void store(String title, String url, String date, int type) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("message", title + " text");
        row.put("url", url);
        row.put("date", date);
        row.put("type", type);
        row.put("user_id", "9101");
        B2bDashboard.sharedDatabase.insertRow("Notifications", row);
    }

    private static int storedCount() {
        // Counts every row in the table, whatever its user, and closes the cursor so the next
        // query is not left with one open.
        Cursor c = ClassroomDatabase.instance.query("Notifications", null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static List<String> titles(Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.common_list);
        // Waits until every adapter item has a child view, so it only reads lists short enough to
        // fit on screen.
        waitUntil(() -> list.getChildCount() == list.getAdapter().getCount());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private static void tap(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.common_list);
        // The row's position is passed as its id too, so the screen's item listener receives the
        // same number for both.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static Dialog latestDialog() throws Exception {
        // A dialog can be showing before its layout is inflated, so the wait also requires the
        // text view to exist.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void serverListOpensEachTypeAndRemembersRead() throws Exception {
        NotificationsNew notes = openFromHome(R.string.notifications, NotificationsNew.class);
        ListView list = notes.findViewById(R.id.common_list);
        // Two pages of two: the second loads when the end of the list shows
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("Weekly test", "Holiday notice", "Welcome"), titles(notes));
        // The unread first notice is shown in bold.
        assertEquals(Typeface.BOLD, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getTypeface().getStyle());

        // An unread test notice: its detail is fetched (and marked read), then the dialog leads to the web test
        tap(notes, 0);
        Dialog test = latestDialog();
        assertEquals("Your weekly test is ready.", ((TextView) test.findViewById(R.id.text)).getText().toString());
        // Opening an unread notice sends exactly one read request before its dialog shows.
        assertEquals(1, server.data().stored("notification_read").size());
        // Once marked read the title drops bold, shown either as a normal style or as no typeface
        // set.
        waitUntil(() -> ((TextView) list.getChildAt(0).findViewById(R.id.title)).getTypeface() == null
                || ((TextView) list.getChildAt(0).findViewById(R.id.title)).getTypeface().getStyle() == Typeface.NORMAL);
        test.findViewById(R.id.positive).performClick();
        Intent web = shadowOf(notes).getNextStartedActivity();
        assertEquals(TestPlatformWebView.class.getName(), web.getComponent().getClassName());
        // The test link is built from the notice's test id 55 and asks the web screen for auto
        // login with the flag 1.
        assertEquals(server.baseUrl() + "/app/test_platform/html.php?test_id=55", web.getStringExtra("link"));
        assertEquals(1, web.getIntExtra("get_auto_login", 0));

        // A page notice opens in NotificationWebView with the user's id
        tap(notes, 1);
        // A page notice also opens its dialog first, and only the positive button opens
        // NotificationWebView.
        latestDialog().findViewById(R.id.positive).performClick();
        NotificationWebView page = open(notes, NotificationWebView.class);
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Holiday notice", page.getTitle().toString());
        // The page URL gets the signed-in user's id appended as user_id.
        assertEquals(server.baseUrl() + "/app/pages/notice.php?id=2&user_id=9101", shadowOf(webView).getLastLoadedUrl());

        // Opened again later, the read notice opens from the list without asking the server
        NotificationsNew again = Robolectric.buildActivity(NotificationsNew.class).setup().get();
        waitUntil(() -> ((ListView) again.findViewById(R.id.common_list)).getAdapter().getCount() == 3);
        tap(again, 0);
        assertEquals("Weekly test", ((TextView) latestDialog().findViewById(R.id.title)).getText().toString());
        // The two requests are from the first two taps; opening Weekly test again on the new
        // screen adds none.
        assertEquals(2, server.data().stored("notification_read").size());
    }

    @Test
    public void serverListDeletesAndClearsTheLocalStore() throws Exception {
        // Two local rows, one of them titled like a server notice, are stored so a deletion from
        // the server list can be seen in the table.
        store("Holiday notice", "", "2024-05-03 09:30:00", 2);
        store("Other", "", "2024-01-01 10:00:00", 1);
        NotificationsNew notes = openFromHome(R.string.notifications, NotificationsNew.class);
        ListView list = notes.findViewById(R.id.common_list);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        titles(notes);
        // The long-press listener is called directly for position 1, and it shows the footer with
        // delete and clear.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.footer_notification).getVisibility());
        notes.findViewById(R.id.delete).performClick();
        latestDialog().findViewById(R.id.positive).performClick();
        // Deleting leaves one of the two local rows, and the screen restarts itself rather than
        // updating the list in place.
        assertEquals(1, storedCount());
        assertEquals(NotificationsNew.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());

        notes.findViewById(R.id.clear).performClick();
        latestDialog().findViewById(R.id.positive).performClick();
        // Clear empties the whole local table.
        assertEquals(0, storedCount());
    }

    @Test
    public void localStoreListOpensDeletesAndClears() throws Exception {
        store("Fee reminder", "", "2024-05-01 10:00:00", 1);
        store("Results", server.baseUrl() + "/app/pages/notice.php?id=7", "2024-05-02 10:00:00", 2);
        Notifications notes = openFromHome(R.string.notifications_saved, Notifications.class);
        // The list is ordered newest first by date, so Results comes before Fee reminder although
        // it was stored second.
        assertEquals(List.of("Results", "Fee reminder"), titles(notes));

        // A page notice opens straight away, an information notice in a dialog
        tap(notes, 0);
        Intent page = shadowOf(notes).getNextStartedActivity();
        assertEquals(NotificationWebView.class.getName(), page.getComponent().getClassName());
        // The user id is added with & because the stored URL already has a query string.
        assertEquals(server.baseUrl() + "/app/pages/notice.php?id=7&user_id=9101", page.getStringExtra("url"));
        tap(notes, 1);
        assertEquals("Fee reminder text", ((TextView) latestDialog().findViewById(R.id.text)).getText().toString());

        // Delete one (long press, then Delete), the screen opens again without it
        ListView list = notes.findViewById(R.id.common_list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        notes.findViewById(R.id.delete).performClick();
        latestDialog().findViewById(R.id.positive).performClick();
        // After the delete the screen restarts, so the remaining row is read from the new
        // instance.
        Notifications after = open(notes, Notifications.class);
        assertEquals(List.of("Fee reminder"), titles(after));

        // Clear all
        after.findViewById(R.id.clear).performClick();
        latestDialog().findViewById(R.id.positive).performClick();
        Notifications empty = open(after, Notifications.class);
        // With the table empty, the restarted screen shows its no-notifications text.
        assertEquals("Sorry, no notifications as of now.", ((TextView) empty.findViewById(R.id.no_itm_txt)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void retryAfterPagingOfflineListsEachNotificationOnce() throws Exception {
        JSONArray all = server.data().array("notifications");
        // Two copies of the first notice with new ids, titles and older dates make five in all,
        // served in pages of two, two and one.
        all.put(new JSONObject(all.getJSONObject(0).toString()).put("notification_id", "5").put("title", "Fee reminder").put("curDate", "2024-05-01 10:00:00"));
        all.put(new JSONObject(all.getJSONObject(0).toString()).put("notification_id", "6").put("title", "Timetable").put("curDate", "2024-04-30 10:00:00"));
        NotificationsNew notes = openFromHome(R.string.notifications, NotificationsNew.class);
        ListView list = notes.findViewById(R.id.common_list);
        // Three pages of two: the second loads with the first, the third only when scrolled to
        waitUntil(() -> list.getAdapter().getCount() == 4);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // The network is removed after two pages, so scrolling to the last row makes the
        // third-page request find no connection and show retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.setSelection(3);
        View retry = notes.findViewById(R.id.no_network);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        // The saved network info is restored before retry, so the retried request can reach the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        retry.performClick();
        waitUntil(() -> list.getAdapter().getCount() > 4);
        List<String> titles = new ArrayList<>();
        // Items are read from the adapter, not from child views, since not every row fits on this
        // small screen; each title must appear exactly once after the retry.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((Product) list.getAdapter().getItem(i)).getTitle());
        assertEquals(List.of("Weekly test", "Holiday notice", "Welcome", "Fee reminder", "Timetable"), titles);
    }
}
