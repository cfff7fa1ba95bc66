/*
 * Opens a full-screen WebView built in code, titled from the intent's header extra and loading the
 * intent's link with JavaScript enabled.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the "link" extra, titled with the "headertitle" extra.
 */
public class WebViewClass extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("headertitle"));
        webView.getSettings().setJavaScriptEnabled(true);
        // With this client set, links followed in the page open in this same WebView rather than
        // an outside app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
