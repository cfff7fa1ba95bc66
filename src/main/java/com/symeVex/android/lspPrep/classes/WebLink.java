/*
 * Shows one web page, given by the launching intent's "link" extra, in a WebView under a custom
 * action bar header. onCreate reads the extras, sets up the toolbar with an inflated header
 * layout, picks the title text, and then calls loadLink to configure the WebView and start the
 * load. The WebViewClient owns a progress dialog that opens on the first resource and closes when
 * a page finishes, and it reloads once if the page has no title. Back first walks the WebView
 * history, then either asks for confirmation through a shared alert dialog whose buttons reach
 * onClick, or closes normally.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

public class WebLink extends AppCompatActivity implements View.OnClickListener {
    String link;
    String headerText;
    WebView webView;
    TextView titleView;

    @SuppressLint("NewApi")
    private void loadLink(String link) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Null until the first onLoadResource call, so at most one dialog is made per client;
            // once dismissed it is never shown again, because the field stays non-null.
            ProgressDialog progressDialog;
            // Limits the empty-title reload to one per client, so a page that never sets a title
            // cannot reload forever.
            boolean reloadedForTitle;
            @Override
            public void onLoadResource(WebView webview, String url) {
                // Show the loading dialog only once, on the first resource
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WebLink.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LINK ", "Load - " + url);

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Example: a page finishes with title "" and the flag is false, so the flag is set
                // and the page reloads; on the second finish the flag is true and nothing reloads.
                if (view.getTitle().equals("") && !reloadedForTitle) {
                    reloadedForTitle = true;
                    view.reload();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each requested URL here and returning true keeps link clicks inside this
                // WebView instead of passing them to another app.
                view.loadUrl(url);
                return true;
            }

        });
        webView.loadUrl(link);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else if (SharedPrefs.getBoolean(WebLink.this, "can_go_bk")) {
            CommonUtil.showAlertDialogWithButtons(WebLink.this, "", "Do you want to quit the session?", (View.OnClickListener) this, 2, "Yes", "No");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The ids belong to the buttons of the shared CommonUtil dialog; both buttons close it,
        // and only the positive one also ends the activity.
        switch (v.getId()) {
            case R.id.negative:
                CommonUtil.alertDialog.dismiss();
                break;
            case R.id.positive:
                CommonUtil.alertDialog.dismiss();
                finish();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);

        webView = (WebView) findViewById(R.id.web);
        link = getIntent().getStringExtra("link");

        headerText = getIntent().getStringExtra("header_text");

        Toolbar toolbar = (Toolbar) findViewById(R.id.web_header);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);

        final ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.header, null);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);


        titleView = (TextView) actionBarLayout.findViewById(R.id.name);
        // Only links containing ".doc" or ".txt" use the header_text extra; for example
        // ".../notes.txt" shows the header text, while any other link shows the fixed text "Test".
        if (link.contains(".doc") || link.contains(".txt")) {
            titleView.setText(headerText);
        } else {
            titleView.setText("Test");
        }

        // Must run after webView is assigned above, because loadLink configures that view.
        loadLink(link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow follows the same history and confirmation rules as the
                // hardware back key.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {


        super.onResume();

    }
}
