/*
 * Follows each way a user finds a test through Robolectric against the fake server. It browses
 * from home through exam levels and sub-category tabs to a product's tests, reads a book solution
 * question by question, downloads tests up to a limit of five, searches with paged comments, and
 * taps the button on each test row. Lists fill after network answers, so the tests poll adapters
 * and static lists such as TestListAdapter2.items and SearchTestAdapter.testList. Downloads are
 * checked in the local database through stored, given an SQL condition or null for every row, and
 * db reads or writes tables directly.
 */
package com.symeVex.android.lspPrep.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SearchTestAdapter;
import com.symeVex.android.lspPrep.adapter.TestListAdapter2;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.BookSolution;
import com.symeVex.android.lspPrep.classes.ExamLevelSubCategories;
import com.symeVex.android.lspPrep.classes.ExamLevels;
import com.symeVex.android.lspPrep.classes.SearchTests;
import com.symeVex.android.lspPrep.classes.Tests;
import com.symeVex.android.lspPrep.utils.CommentDialog;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of finding a test, each from the screen a user starts it on. */
public class CatalogJobsTest extends CatalogTestBase {

    /**
     * Bank PO leads to its sub-categories through exam_level_id 11, and the Prelims tab lists its
     * products. The mock tests product then opens its 9 tests through product_id 1101.
     */
    @Test
    public void homeToExamLevelsToProductsToTests() throws Exception {
        ExamLevels levels = openFromHome(startSignedIn("student1", B2bDashboard.class), ExamLevels.class, R.string.exam_levels);
        RecyclerView levelList = levels.findViewById(R.id.exam_level);
        // The adapter is attached only once the levels have arrived, so the count is read after it
        // exists.
        waitUntil(() -> levelList.getAdapter() != null);
        assertEquals(2, levelList.getAdapter().getItemCount());
        View bankPo = row(levelList, 0);
        assertEquals("Bank PO", text(bankPo, R.id.exam_levels_name));
        assertEquals("12 Tests", text(bankPo, R.id.test_count));

        tap(bankPo, R.id.mRow);
        // Tapping the row records an intent, and the next screen is built from it.
        Intent subCatsIntent = nextStarted(levels);
        assertEquals("11", subCatsIntent.getStringExtra("exam_level_id"));
        ExamLevelSubCategories subCats = Robolectric.buildActivity(ExamLevelSubCategories.class, subCatsIntent).setup().get();
        TabLayout tabs = subCats.findViewById(R.id.test_tab_layout);
        // The tabs come from a server answer, so the test waits until both of them are there.
        waitUntil(() -> tabs.getTabCount() == 2);
        assertEquals("Prelims", tabs.getTabAt(0).getText().toString());
        // The first fragment belongs to the first tab, Prelims.
        Fragment prelims = subCats.getSupportFragmentManager().getFragments().get(0);
        RecyclerView products = prelims.getView().findViewById(R.id.exam_level);
        waitUntil(() -> products.getAdapter() != null);
        assertEquals(2, products.getAdapter().getItemCount());
        View mocks = row(products, 0);
        assertEquals("Prelims Mock Tests", text(mocks, R.id.exam_levels_name));
        assertEquals("9 Tests", text(mocks, R.id.test_count));

        tap(mocks, R.id.mRow);
        Intent testsIntent = nextStarted(subCats);
        assertEquals("1101", testsIntent.getStringExtra("product_id"));
        Tests tests = Robolectric.buildActivity(Tests.class, testsIntent).setup().get();
        // TestListAdapter2.items is static and is filled by the request, so its size shows when
        // all 9 tests have loaded.
        waitUntil(() -> TestListAdapter2.items.size() == 9);
        View first = row(tests.findViewById(R.id.testlists), 0);
        assertEquals("PO Prelims Mock Test 1", text(first, R.id.test_name));
        // The expected text keeps two spaces before min, exactly as the row shows it.
        assertEquals("Q 6 | 10  min", text(first, R.id.quecount_time));
    }

    /**
     * A second account's list has a solutions row. Its viewer shows numbered questions and loads
     * each chosen one into a WebView with its answer and solution. It also serves pictures by link
     * and steps back one question for each back tap.
     */
    @Test
    public void aBookSolutionRowOpensItsQuestionsWithAnswersAndSolutions() throws Exception {
        Tests tests = openTestsFromHome(startSignedIn("gmat1", B2bDashboard.class));
        View solutions = row(tests.findViewById(R.id.testlists), 1);
        assertEquals("View Solution", text(solutions, R.id.action_btn2));
        tap(solutions, R.id.action_btn2);
        BookSolution book = open(tests, BookSolution.class);
        RecyclerView numbers = book.findViewById(R.id.ques_recycler);
        assertEquals(3, numbers.getAdapter().getItemCount());
        View two = rowOnScreen(numbers, 1);
        assertEquals("2", text(two, R.id.ques_circle));

        two.findViewById(R.id.ques_circle).performClick();
        WebView web = book.findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("15%"));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // While a question is shown, the question container is hidden and the WebView and app bar
        // are on screen.
        assertEquals(View.GONE, book.findViewById(R.id.question_container).getVisibility());
        assertOnScreen(web);
        assertOnScreen(book.findViewById(R.id.appbar));
        assertTrue(page, page.contains("Question 2") && page.contains("<b>Answer:</b> C") && page.contains("<b>Solution:</b> C. 36"));
        assertEquals("GMAT Quant Book Solutions", text(book, R.id.test_name));

        book.findViewById(R.id.optionmenu).performClick();
        rowOnScreen(numbers, 2).findViewById(R.id.ques_circle).performClick();
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Question 3"));
        assertOnScreen(web);
        page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("pie chart"));
        // The src value is unquoted, so the pattern takes everything up to a space or the closing
        // bracket.
        Matcher picture = Pattern.compile("<img src=([^ >]+)>").matcher(page);
        assertTrue(page, picture.find());
        // Fetching the link checks that the picture is actually served with an image content type.
        HttpURLConnection link = (HttpURLConnection) new URL(picture.group(1)).openConnection();
        assertEquals(200, link.getResponseCode());
        assertTrue(link.getContentType(), link.getContentType().startsWith("image/"));

        // Each back tap goes to the previous question: 3 to 2, then 2 to 1.
        book.findViewById(R.id.back).performClick();
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Question 2"));
        book.findViewById(R.id.back).performClick();
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Question 1"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>Answer:</b> B"));
    }

    /**
     * A download stores the test's files and a database row, and turns the button into Take Test.
     * With five tests stored, a sixth download asks which one to remove, and after a removal the
     * download goes through.
     */
    @Test
    public void downloadStoresTestAndSixthAsksWhichToRemove() throws Exception {
        loginAs("student1");
        Tests tests = openTests("1101");
        RecyclerView list = tests.findViewById(R.id.testlists);

        tap(row(list, 0), R.id.download);
        // The download completes later, so the test waits for the test's picture file to appear.
        waitUntil(() -> new File(filesDir() + "onlinetest/501/pie.svg").exists());
        assertEquals(1, stored("test_id = '501' AND user_id = '9101'"));
        assertEquals("Take Test", text(row(list, 0), R.id.action_btn2));
        for (int i = 1; i < 5; i++) {
            // The lambda needs a final copy of the loop index. Each step waits for the count to
            // reach i + 1, so rows 1 to 4 bring the total to 5.
            final int count = i + 1;
            tap(row(list, i), R.id.download);
            waitUntil(() -> stored(null) == count);
        }

        tap(row(list, 5), R.id.download);
        Dialog remove = ShadowDialog.getLatestDialog();
        assertEquals("Select Test to Remove", ((TextView) remove.findViewById(R.id.filter)).getText().toString());
        ListView choices = remove.findViewById(R.id.list);
        assertEquals(5, choices.getAdapter().getCount());
        // A ListView creates its child rows only during layout, so it is measured and laid out
        // tall enough for all five before getChildAt is used.
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 1080, 5000);
        View second = choices.getChildAt(1);
        assertEquals("PO Prelims Mock Test 2", text(second, R.id.testname));
        // The second choice, test 502, is selected before its remove button is tapped.
        choices.performItemClick(second, 1, 1);
        tap(second, R.id.remove_tests);
        assertFalse(remove.isShowing());
        assertEquals(0, stored("test_id = '502'"));
        // With test 502 gone, its row offers the download again.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.download).getVisibility());

        tap(row(list, 5), R.id.download);
        // Now there is room: test 506 is stored and the total is back to 5.
        waitUntil(() -> stored("test_id = '506'") == 1);
        assertEquals(5, stored(null));
    }

    /**
     * Searching from home for words lists the matching tests. A row's comment count opens a dialog
     * that shows 10 comments and loads the rest on scroll. A search with no match shows an empty
     * message.
     */
    @Test
    public void searchByWordsThenCommentsWithPaging() throws Exception {
        B2bDashboard home = startSignedIn("student1", B2bDashboard.class);
        SearchTests search = searchFromHome(home, "mock test");
        RecyclerView results = search.findViewById(R.id.search_list);
        waitUntil(() -> SearchTestAdapter.testList != null && SearchTestAdapter.testList.size() == 8);
        View best = row(results, 0);
        assertEquals("PO Prelims Mock Test 1", text(best, R.id.test_name));
        assertEquals("Comments: 12", text(best, R.id.search_test_cmnts));

        tap(best, R.id.search_test_cmnts);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog);
        CommentDialog comments = (CommentDialog) ShadowDialog.getLatestDialog();
        RecyclerView commentList = comments.findViewById(R.id.rec_comment);
        // The first page holds 10 of the 12 comments.
        assertEquals(10, commentList.getAdapter().getItemCount());
        assertEquals("PO Prelims Mock Test 1", ((TextView) comments.findViewById(R.id.tv_testName)).getText().toString());
        // The RecyclerView needs a size and a layout before scrollBy can move it. Scrolling past
        // the end makes the dialog load the next page, which brings the count to 12.
        commentList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        commentList.layout(0, 0, 1080, 400);
        commentList.scrollBy(0, 5000);
        waitUntil(() -> commentList.getAdapter().getItemCount() == 12);
        comments.findViewById(R.id.tv_close).performClick();

        search(search, "sectional");
        // Waiting for the list to be visible as well rules out reading the old results.
        waitUntil(() -> SearchTestAdapter.testList.size() == 2 && results.getVisibility() == View.VISIBLE);
        assertEquals("Reasoning Sectional Test 1", text(row(results, 0), R.id.test_name));

        search(search, "zzz");
        TextView empty = search.findViewById(R.id.no_item_text);
        // No match hides the list and shows the empty text with the search words.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No tests found for zzz", empty.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
    }

    /**
     * Each row's button depends on the test's state. An attempted test opens analysis with its
     * attempt id, a web-only test opens the web platform, and a locked test shows an alert and
     * starts nothing. A downloaded test opens TestInfo to start, and a saved resume row makes it
     * resume instead.
     */
    @Test
    public void eachRowButtonLeadsWhereTheCodeSendsIt() throws Exception {
        loginAs("student1");
        Tests tests = openTests("1101");
        RecyclerView list = tests.findViewById(R.id.testlists);

        View attempted = row(list, 8);
        assertEquals("Analysis", text(attempted, R.id.action_btn2));
        tap(attempted, R.id.action_btn2);
        Intent analysis = nextStarted(tests);
        assertEquals("com.symeVex.android.lspPrep.analytics.GeneralAnalysis", analysis.getComponent().getClassName());
        assertEquals("7009", analysis.getStringExtra("ttakenId"));
        assertEquals("509", analysis.getStringExtra("test_id"));

        tap(row(list, 6), R.id.download);
        Intent web = nextStarted(tests);
        assertEquals("com.symeVex.android.lspPrep.classes.TestPlatformWebView", web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/test_platform/web_test.php?test_id=507", web.getStringExtra("link"));

        View locked = row(list, 7);
        assertEquals("Unlock", text(locked, R.id.action_btn2));
        tap(locked, R.id.action_btn2);
        // The alert text comes from the app's unlock_test string, and no screen is started.
        assertEquals(app.getString(R.string.unlock_test),
                ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString());
        assertEquals(null, nextStarted(tests));

        tap(row(list, 2), R.id.download);
        waitUntil(() -> stored("test_id = '503'") == 1);
        tap(row(list, 2), R.id.action_btn2);
        Intent takeTest = nextStarted(tests);
        assertEquals("com.symeVex.android.lspPrep.testplatform.TestInfo", takeTest.getComponent().getClassName());
        assertEquals("Start", takeTest.getStringExtra("btn"));
        assertEquals("503", takeTest.getStringExtra("test_id"));

        // A resume_test row for this user and test is enough for the row to offer Resume once the
        // adapter rebinds.
        android.content.ContentValues resume = new android.content.ContentValues();
        resume.put("user_id", "9101");
        resume.put("test_id", "503");
        resume.put("language", "english");
        db().insertRow("resume_test", resume);
        // notifyDataSetChanged makes the list rebind, so the button reads the new database row.
        list.getAdapter().notifyDataSetChanged();
        assertEquals("Resume", text(row(list, 2), R.id.action_btn2));
        tap(row(list, 2), R.id.action_btn2);
        Intent resumed = nextStarted(tests);
        assertEquals("Resume", resumed.getStringExtra("btn"));
        assertTrue(resumed.getBooleanExtra("languageFlag", false));
        // The ttakenId extra must match the one that ttaken_table holds for test 503.
        assertEquals(db().queryFirstString("ttaken_table", "ttakenId", "test_id = '503'"), resumed.getStringExtra("ttakenId"));
    }
}
