/*
 * Shows a web page inside a WebView, either straight from the intent's "link" or, when
 * "get_auto_login" is 1, after a server call returns the URL to open. onCreate sets the header
 * visibility, shows a loading overlay, and then calls fetchLoginLink or loadLink. fetchLoginLink
 * posts the request, and onResponse reads "link" and "is_header" from the reply before calling
 * loadLink. setViewState switches the shared views between content states and header states, and
 * the no-network icon reruns the same start-up path. Page JavaScript can close the activity
 * through the JsBridge interface registered in loadLink.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;

import okhttp3.FormBody;

import org.json.JSONObject;

public class TestPlatformWebView extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    WebView webView;
    String headerText;
    Toolbar toolbar;
    /**
     * Both act as 0/1 flags. When isHeader is 0 the toolbar is shown, and when autoLogin is 1 the
     * link is fetched from the server first.
     */
    private int isHeader, autoLogin;
    ImageView noNetworkIcon;
    /**
     * The first three values control the web view, icon and error text, and the last two control
     * only the toolbar and its shadow, so one call of each kind can be combined.
     */
    static final int STATE_NO_NETWORK = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_ERROR = 2;
    static final int STATE_HEADER_SHOWN = 3;
    static final int STATE_HEADER_HIDDEN = 4;
    /**
     * Holds the intent's URL until a successful login-link response replaces it with the server's
     * URL.
     */
    String link = "";
    private RelativeLayout parentLayout;
    private TextView somethingWrongText;
    private View shadowView;
    /**
     * Kept from the last fetchLoginLink call so that onResponse can include the request parameters
     * in a crash report.
     */
    private FormBody.Builder loginParams;

    // Switches visibility of the web view, no-network icon, error text and header for the given state
    private void setViewState(int state) {
        switch (state) {
            case STATE_NO_NETWORK: {
                webView.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_LOADING: {
                webView.setVisibility(View.VISIBLE);
                noNetworkIcon.setVisibility(View.GONE);
                break;
            }
            case STATE_ERROR: {
                webView.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.GONE);
                somethingWrongText.setVisibility(View.VISIBLE);
                somethingWrongText.setText("Something went wrong. Please try later");
                break;
            }
            case STATE_HEADER_SHOWN: {
                toolbar.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_HEADER_HIDDEN: {
                toolbar.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void loadLink(String link) {
        if (NetworkChecker.getInstance(TestPlatformWebView.this).isNetworkAvailable()) {
            setViewState(STATE_LOADING);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of page contents is turned on only when the app is built
                // debuggable.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Page scripts reach JsBridge's methods under the name ANDROID_FUNCTION.
            webView.addJavascriptInterface(new JsBridge(this), "ANDROID_FUNCTION");
            webView.getSettings().setDisplayZoomControls(false);
            // Clearing the cache and using LOAD_NO_CACHE makes each load fetch the page fresh from
            // the network.
            webView.clearCache(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The loading dialog is only dismissed once the finished page reports a
                    // non-empty title.
                    if (!view.getTitle().isEmpty())
                        CommonUtil.hideLoadingDialog();
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

            });
            webView.loadUrl(link);
        } else {
            CommonUtil.hideLoadingDialog();
            setViewState(STATE_NO_NETWORK);
        }
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType reqType, boolean isCache) {
        // A "problem" result ends here, with no change to the views or the loading dialog.
        if (result.equalsIgnoreCase("problem"))
            return;
        switch (reqType) {
            case USER_LOGIN_LINK: {
                try {
                    JSONObject object = new JSONObject(result);
                    if (CommonUtil.isSuccessResponse(result)) {
                        link = object.getString("link");
                        // A missing "is_header" counts as 0, which shows the header.
                        isHeader = object.has("is_header") ? object.getInt("is_header") : 0;
                        setViewState(isHeader == 0 ? STATE_HEADER_SHOWN : STATE_HEADER_HIDDEN);
                        loadLink(link);
                    } else {
                        CommonUtil.hideLoadingDialog();
                        CommonUtil.showSnackbar(parentLayout, object.getString("message"));
                        // Order matters here: STATE_ERROR writes the generic text, and the next
                        // line overwrites it with the server's message.
                        setViewState(STATE_ERROR);
                        somethingWrongText.setText(object.getString("message"));
                    }
                } catch (Exception e) {
                    CommonUtil.hideLoadingDialog();
                    e.printStackTrace();
                    // Parse failures are reported along with the request parameters and the raw
                    // reply, then shown as the generic error.
                    CommonUtil.sendCrashReport(TestPlatformWebView.this, reqType, loginParams, result, e);
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    setViewState(STATE_ERROR);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The reply arrives later in onResponse as USER_LOGIN_LINK, and only that call goes on to
     * loadLink.
     */
    public void fetchLoginLink(String link) {
        AsyncTask<String, Void, String> request;
        if (NetworkChecker.getInstance(TestPlatformWebView.this).isNetworkAvailable()) {
            // The intent's link is turned into request parameters here, not opened directly.
            loginParams = CommonUtil.buildRequestParams(this, link);
            request = new PostRequestTask(TestPlatformWebView.this, CommonUtil.getDomain1Url(TestPlatformWebView.this) + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", loginParams, CommonUtil.RequestType.USER_LOGIN_LINK, TestPlatformWebView.this);
            setViewState(STATE_LOADING);
            request.execute();

        } else {
            CommonUtil.hideLoadingDialog();
            setViewState(STATE_NO_NETWORK);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        webView = (WebView) findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        somethingWrongText = (TextView) findViewById(R.id.something_wrong_txt);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "link="+link);
        headerText = getIntent().getStringExtra("header_text");
        toolbar = (Toolbar) findViewById(R.id.web_header);
        shadowView = (View) findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        final Drawable upArrowshow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrowshow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrowshow);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(headerText);
        autoLogin = getIntent().getIntExtra("get_auto_login", 0);
        isHeader = getIntent().getIntExtra("is_header", 0);
        // Auto-login forces the header hidden at start. For example, autoLogin 1 with is_header 0
        // gives isHeader 1. The server's "is_header" then decides once the link arrives.
        isHeader = autoLogin == 1 ? autoLogin : isHeader;
        setViewState(isHeader == 0 ? STATE_HEADER_SHOWN : STATE_HEADER_HIDDEN);
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        // Shown before either start path. onPageFinished or a failure branch hides the loading
        // indicator again.
        CommonUtil.showLoadingOverlay(this, "Loading...", false);
        if (autoLogin == 1) {
            fetchLoginLink(link);
        } else
            loadLink(link);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                // The soft keyboard is closed before leaving so it does not stay open over the
                // dashboard.
                final View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                final Intent intent = new Intent(TestPlatformWebView.this, B2bDashboard.class);
                // CLEAR_TOP brings an existing dashboard to the front and removes the activities
                // above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onDetachedFromWindow() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exc=", "="+e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // When this activity is the only one in its task, back opens the dashboard rather than
        // leaving the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(TestPlatformWebView.this, B2bDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    public class JsBridge {

        JsBridge(TestPlatformWebView activity) {
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "BACKBUTTONPRESS");
            TestPlatformWebView.this.finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "STOPLOADING");
        }


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.no_network) {
            if (NetworkChecker.getInstance(TestPlatformWebView.this).isNetworkAvailable()) {
                CommonUtil.showLoadingOverlay(this, "Loading...", false);
                if (autoLogin == 1) {
                    fetchLoginLink(link);
                } else
                    loadLink(link);
            } else
                CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
        }
    }
}
