/*
 * Robolectric tests of the e-book screen against the stub server's sample data. After signing in
 * as a sample student, they check that each set becomes a tab and that tapping a tab swaps the
 * book list to that set's books. They also check that tapping a book starts the web viewer, which
 * shows the book's name and loads the document-viewer link. Two tests edit the server's data
 * before the screen opens, to cover a set with no books and a user whose sets all belong to
 * another client.
 */
package com.symeVex.android.lspPrep.ebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.Ebook;
import com.symeVex.android.lspPrep.classes.WebViewClass;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EbookTest extends AppTestBase {

    @Test
    public void setsShowAsTabsAndABookOpens() throws Exception {
        loginAs("student1");
        Ebook ebook = openFromHome(Ebook.class, R.string.e_books);
        RecyclerView tabs = ebook.findViewById(R.id.ebook_button_set).findViewById(R.id.recycler_view);
        RecyclerView books = ebook.findViewById(R.id.book_list).findViewById(R.id.recycler_view);
        // The tab adapter is absent until loading finishes, so the counts below would hit a null
        // adapter without this wait.
        waitUntil(() -> tabs.getAdapter() != null);

        // The sample data holds two sets, so there are two tabs, and the book list starts with the
        // first set's two books.
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertEquals("Mathematics", text(row(tabs, 0), R.id.ebook_tab));
        assertEquals(2, books.getAdapter().getItemCount());
        assertEquals("Algebra Basics", text(row(books, 0), R.id.book_name));

        // The list is checked right after the click with no wait, so switching sets must happen
        // synchronously on the tap.
        row(tabs, 1).performClick();
        assertEquals(1, books.getAdapter().getItemCount());
        View book = row(books, 0);
        assertEquals("Grammar Guide", text(book, R.id.book_name));

        book.performClick();
        Intent open = shadowOf(ebook).getNextStartedActivity();
        assertEquals(WebViewClass.class.getName(), open.getComponent().getClassName());
        // The book's PDF URL is appended unencoded after the viewer's url parameter, and the
        // intent must carry exactly this string in the "link" extra.
        String link = "https://docs.google.com/viewer?embedded=true&url=" + server.baseUrl() + "/uploads/ebook/grammar.pdf";
        assertEquals(link, open.getStringExtra("link"));
        // Building the viewer from the captured intent checks what it does with that intent: it
        // takes the book name as its title and loads the same link in the WebView, which is the
        // content root's first child.
        WebViewClass viewer = Robolectric.buildActivity(WebViewClass.class, open).setup().get();
        assertEquals("Grammar Guide", viewer.getTitle().toString());
        WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSetWithoutBooksShowsNoneOfTheOtherSetsBooks() throws Exception {
        loginAs("student1");
        // Giving the second set an empty books array before the screen opens makes the server
        // serve a set with no books.
        server.data().object("ebook").getJSONArray("sets").getJSONObject(1).put("books", new JSONArray());
        Ebook ebook = openFromHome(Ebook.class, R.string.e_books);
        RecyclerView tabs = ebook.findViewById(R.id.ebook_button_set).findViewById(R.id.recycler_view);
        waitUntil(() -> tabs.getAdapter() != null);
        assertEquals(View.VISIBLE, ebook.findViewById(R.id.book_list).getVisibility());

        row(tabs, 1).performClick();
        // Picking the empty set hides the whole list rather than leaving the first set's rows on
        // screen.
        assertEquals(View.GONE, ebook.findViewById(R.id.book_list).getVisibility());
    }

    @Test
    public void aUserWithoutSetsSeesTheServersMessage() throws Exception {
        loginAs("student1");
        // Both sets are moved to client "2", so the signed-in user gets none, and the screen is
        // built directly without going through home.
        server.data().object("ebook").getJSONArray("sets").getJSONObject(0).put("client_id", "2");
        server.data().object("ebook").getJSONArray("sets").getJSONObject(1).put("client_id", "2");
        Ebook ebook = Robolectric.buildActivity(Ebook.class).setup().get();
        TextView message = ebook.findViewById(R.id.no_item_text);
        // The message view is not visible until the server's empty answer arrives, so the test
        // polls its visibility.
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No e-books found", message.getText().toString());
    }
}
