/*
 * Robolectric tests of the app's web-page screens, run against the server at server.baseUrl()
 * after logging in as student1. Each test builds a screen with its intent extras and drives it
 * through clicks, back presses and the JavaScript bridge registered as ANDROID_FUNCTION. It then
 * checks the started intents, the loaded URL and whether the screen is finishing. fetch reads a
 * URL so the served page's content can be checked, and loadedUrl waits for a WebView to record a
 * load before returning it.
 */
package com.symeVex.android.lspPrep.gk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.PostDoubtWebView;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;
import com.symeVex.android.lspPrep.classes.WebLink;
import com.symeVex.android.lspPrep.classes.WebLinkNew;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPagesTest extends AppTestBase {

    @Before
    public void login() throws Exception {
        // Runs before every test, so each screen starts with this student's session and user id in
        // preferences.
        loginAs("student1");
    }

    /**
     * Returns the whole body of a GET to url, decoded as UTF-8. Try-with-resources closes the
     * stream even if reading fails, and any IO error fails the test.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Under Robolectric a WebView load only records its URL on the shadow. The wait covers screens
     * that load after background work, so the URL is not read while it is still null.
     */
    private static String loadedUrl(WebView webView) throws Exception {
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void postDoubtOpensTheServersPageOutsideAndCloses() throws Exception {
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        ViewGroup entries = home.findViewById(R.id.entries);
        // Clicks every entry whose label matches the post_doubt string. Each child is cast to
        // TextView, so a child of any other type would throw ClassCastException.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(app.getString(R.string.post_doubt))) {
                entries.getChildAt(i).performClick();
            }
        }
        // Building the activity from the intent home actually started runs the screen with the
        // extras home gave it.
        PostDoubtWebView doubt = Robolectric.buildActivity(PostDoubtWebView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The screen is expected to hand the page to another app and finish, rather than show it
        // itself.
        waitUntil(doubt::isFinishing);
        Intent page = shadowOf(doubt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.baseUrl() + "/app/doubts/post_doubt.php?user_id=9101", page.getDataString());
        // Fetching the opened URL checks that the server renders a page for this student's id.
        assertTrue(fetch(page.getDataString()).contains("Asha Student"));
    }

    @Test
    public void webTestLogsInLoadsAndLeavesAsThePageOrBackSays() throws Exception {
        // With get_auto_login set to 1, the screen loads this link with &user_id= and the
        // student's id appended, as the next assertion expects.
        String link = server.baseUrl() + "/app/test_platform/html.php?test_id=55&category_id=1&platform=android";
        WebLinkNew web = Robolectric.buildActivity(WebLinkNew.class, new Intent(app, WebLinkNew.class)
                .putExtra("link", link).putExtra("header_text", "Weekly test").putExtra("get_auto_login", 1)).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        String loaded = loadedUrl(webView);
        assertEquals(link + "&user_id=9101", loaded);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("Weekly test", web.getTitle().toString());
        String page = fetch(loaded);
        assertTrue(page.contains("<title>Test</title>") && page.contains("test_id: 55") && page.contains("Asha Student"));

        // The page stops the loading overlay and its back button closes the screen
        WebLinkNew.JsInterface bridge = (WebLinkNew.JsInterface) shadowOf(webView).getJavascriptInterface("ANDROID_FUNCTION");
        // Calling the bridge methods directly does what the page's own JavaScript would. After
        // STOPLOADING, the shared CommonUtil.loadingDialog must be null.
        bridge.STOPLOADING();
        assertNull(CommonUtil.loadingDialog);
        bridge.BACKBUTTONPRESS();
        // The page's back button finishes the screen. onBackPressed on that same finishing screen
        // must still start the dashboard.
        assertTrue(web.isFinishing());
        // The device back goes home
        web.onBackPressed();
        assertEquals(B2bDashboard.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // The report page (TestPlatformWebView) loads its link as given and shows the toolbar
        TestPlatformWebView report = Robolectric.buildActivity(TestPlatformWebView.class, new Intent(app, TestPlatformWebView.class)
                .putExtra("link", link).putExtra("header_text", "Report").putExtra("is_header", 0)).setup().get();
        // Unlike the auto-login case, nothing is appended here: the loaded URL equals the link as
        // given.
        assertEquals(link, loadedUrl(report.findViewById(R.id.webview)));
        // An is_header of 0 still leaves web_header visible.
        assertEquals(View.VISIBLE, report.findViewById(R.id.web_header).getVisibility());
        ((TestPlatformWebView.JsBridge) shadowOf((WebView) report.findViewById(R.id.webview)).getJavascriptInterface("ANDROID_FUNCTION")).BACKBUTTONPRESS();
        assertTrue(report.isFinishing());
    }

    @Test
    public void plainWebLinkAsksBeforeQuittingASession() throws Exception {
        // With can_go_bk true, back is expected to ask for confirmation instead of closing.
        SharedPrefs.setBoolean(app, "can_go_bk", true);
        String link = server.baseUrl() + "/app/pages/notice.php?id=2";
        WebLink web = Robolectric.buildActivity(WebLink.class, new Intent(app, WebLink.class)
                .putExtra("link", link).putExtra("header_text", "Notice")).setup().get();
        assertEquals(link, loadedUrl(web.findViewById(R.id.web)));
        // The custom action bar shows "Test", not the "Notice" passed as header_text.
        assertEquals("Test", ((TextView) web.getSupportActionBar().getCustomView().findViewById(R.id.name)).getText().toString());
        web.onBackPressed();
        // The first back press only shows the dialog held in CommonUtil.alertDialog. The screen
        // stays open until the positive button is clicked.
        assertFalse(web.isFinishing());
        assertEquals("Do you want to quit the session?", ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString());
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        // A wrong stored password makes the screens' login fail. Each screen must then show the
        // server's message instead of loading its page.
        SharedPrefs.setString(app, "password", "wrong");
        PostDoubtWebView doubt = Robolectric.buildActivity(PostDoubtWebView.class,
                new Intent(app, PostDoubtWebView.class).putExtra("action", "post_doubt")).setup().get();
        TextView error = doubt.findViewById(R.id.something_wrong_txt);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Please login again.", error.getText().toString());
        // On this failure the doubt screen stays open, whereas on success it finishes.
        assertFalse(doubt.isFinishing());

        WebLinkNew web = Robolectric.buildActivity(WebLinkNew.class, new Intent(app, WebLinkNew.class)
                .putExtra("link", server.baseUrl() + "/app/test_platform/html.php?test_id=55").putExtra("get_auto_login", 1)).setup().get();
        TextView webError = web.findViewById(R.id.something_wrong_txt);
        // This screen is waited on by its error text rather than by visibility. Its WebView must
        // never have loaded a URL.
        waitUntil(() -> webError.getText().toString().equals("Please login again."));
        assertNull(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
