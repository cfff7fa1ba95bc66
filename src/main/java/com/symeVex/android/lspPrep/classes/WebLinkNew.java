/*
 * Hosts a web page that is either loaded directly from the "link" extra or, when "get_auto_login"
 * is 1, first fetched from a server endpoint that returns the real link. showState switches among
 * the WebView, a no-network layer and an error text, and separately shows or hides the toolbar.
 * fetchLink posts request parameters; onResponse parses the JSON reply, updates link and header
 * mode, and calls loadPage. loadPage wipes cache, history and cookies before loading, and
 * registers JsInterface so the page can hide the loading overlay or close the screen. A
 * connectivity receiver, active between onResume and onPause, switches to the no-network state
 * when the connection drops, unless the page has already called STOPLOADING.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class WebLinkNew extends AppCompatActivity implements ResponseListener, View.OnClickListener {
    WebView webView;
    String link = "";
    View networkLayer;
    ImageView imageView;
    TextView tryAgainButton;
    TextView titleView;
    TextView messageView;
    String headerText;
    Toolbar toolbar;
    /**
     * While true, back opens the dashboard instead of popping this activity.
     */
    boolean backGoesHome = true;
    private RelativeLayout parentLayout;

    private TextView errorView;
    /**
     * Taken from the "get_auto_login" extra; the value 1 means the page link must first be fetched
     * from the server.
     */
    private int autoLogin;
    /**
     * Keeps the link originally passed in, so a retry can fetch again even after link has been
     * replaced by the server's reply.
     */
    private String savedLink = "";

    /**
     * Kept so a crash report can include the request that produced the failing response.
     */
    private FormBody.Builder loginParams;
    private boolean moduleFlag = false;
    /**
     * Set by the page through STOPLOADING; once true, connectivity broadcasts are ignored.
     */
    private boolean stopped = false;
    private View shadowView;
    /**
     * 0 shows the toolbar; any other value hides it.
     */
    private int headerMode;


    /**
     * These values match the case labels in showState.
     */
    int stateNone = 0;
    int stateWeb = 1;
    int stateError = 2;
    int stateHeader = 3;
    int stateHidden = 4;

    // Exposed to the page's JavaScript as "ANDROID_FUNCTION"
    public class JsInterface {

        /**
         * The argument is not stored; as an inner class, this interface reaches the activity's
         * fields directly.
         */
        JsInterface(WebLinkNew context) {
        }

        @JavascriptInterface
        public void OPENCATEGORYPACK(String id, String category) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "OPENPLANPRICING " + id + " " + category);
            if (moduleFlag) {
            } else {
            }
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "STOPLOADING");
            // This is the only place the flag is set; it stops the connectivity receiver from
            // showing the no-network alert later.
            stopped = true;
            CommonUtil.hideLoadingDialog();
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "BACKBUTTONPRESS");
            // Lets the page close this screen directly, skipping onBackPressed and its dashboard
            // redirect.
            finish();
        }
    }

    public static void clearCookies(Context context) {
        // API 22 and later clear cookies asynchronously and flush to storage; older versions wrap
        // the removal in a CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    // 0: no network, 1: web page, 2: error text, 3: show toolbar, 4: hide toolbar
    private void showState(int state) {

        // Cases 0 to 2 change only the content views and cases 3 and 4 change only the toolbar and
        // shadow, so a header state and a content state can be applied one after the other without
        // undoing each other.
        switch (state) {
            case 0:
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.nonetwork_img);
                titleView.setText("No internet connection!");
                messageView.setText(NetworkStatus.networkUnavailableMessage);
                tryAgainButton.setText("Try Again");
                break;
            case 1:
                webView.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case 2:
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText("Something went wrong.");
                break;
            case 3:
                toolbar.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                break;
            case 4:
                toolbar.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                break;
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void loadPage(String link1) {
        int state;
        // Without a network, the WebView is left untouched and only the no-network layer is shown.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {

            state = stateWeb;
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            // Exposes JsInterface to page scripts as window.ANDROID_FUNCTION, for example
            // ANDROID_FUNCTION.STOPLOADING().
            webView.addJavascriptInterface(new JsInterface(WebLinkNew.this), "ANDROID_FUNCTION");
            webView.getSettings().setDisplayZoomControls(false);
            // Together with the no-cache mode, history clear and cookie wipe below, each load
            // starts with no stored session, and back inside the WebView has no earlier pages to
            // return to.
            webView.clearCache(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearHistory();
            clearCookies(this);
            webView.setWebChromeClient(new WebChromeClient());

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onLoadResource(WebView webview, String url) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onLoadResource " + url);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Finishing a page does not hide the loading overlay; in this class the
                    // overlay is hidden only by STOPLOADING, a main-frame error, an HTTP error, a
                    // failed reply or a lost connection.
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onPageFinished " + url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Failures of sub-resources such as images are ignored; only a failed main
                    // document switches to the error text.
                    if (request.isForMainFrame()) {
                        CommonUtil.hideLoadingDialog();
                        showState(stateError);
                    }
                }

                // Handle HTTP errors such as 404
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onReceivedHttpError " + errorResponse.getStatusCode());
                    // Any non-200 status, including a sub-resource's, hides the loading overlay,
                    // but the WebView stays visible.
                    if (errorResponse.getStatusCode() != 200) {
                        CommonUtil.hideLoadingDialog();
                    }
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onReceivedSslError " + error.getPrimaryError());
                    // The default handling cancels the load, so pages with certificate errors do
                    // not display.
                    super.onReceivedSslError(view, handler, error);

                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return super.onRenderProcessGone(view, detail);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Keeps navigation inside this WebView instead of handing the URL to another
                    // app.
                    view.loadUrl(url);
                    return true;
                }

            });


            webView.loadUrl(link1);
        } else {
            state = stateNone;
        }
        // The WebView becomes visible right after loadUrl, before the page arrives; the loading
        // overlay covers it until it is hidden.
        showState(state);
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType rType, boolean success) {
        JSONObject obj;
        // A reply of "problem", in any letter case, only hides the overlay and leaves the current
        // views as they are.
        if (response.equalsIgnoreCase("problem")) {
            CommonUtil.hideLoadingDialog();
            return;
        }
        switch (rType) {
            case USER_LOGIN_LINK:
                try {
                    obj = new JSONObject(response);
                    if (CommonUtil.isSuccessResponse(response)) {
                        link = obj.getString("link");
                        // is_header is optional; {"link":"...","is_header":1} hides the toolbar,
                        // and a reply without it shows the toolbar.
                        headerMode = obj.has("is_header") ? obj.getInt("is_header") : 0;
                        showState(headerMode == 0 ? stateHeader : stateHidden);
                        loadPage(link);
                    } else {
                        CommonUtil.hideLoadingDialog();
                        CommonUtil.showSnackbar(parentLayout, obj.getString("message"));
                        showState(stateError);
                        errorView.setText(obj.getString("message"));
                    }
                } catch (Exception e) {
                    CommonUtil.hideLoadingDialog();
                    e.printStackTrace();
                    CommonUtil.sendCrashReport(this, rType, loginParams, response, e);
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong.");
                    showState(stateError);
                }
        }

    }

    public void fetchLink(String url) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WL", "getLink=" + url);
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {

            // If this returns null, the method returns without sending a request or changing any
            // view.
            loginParams = CommonUtil.buildRequestParams(this, url);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WL", "here1");
            if (loginParams == null)
                return;

            String url1 = CommonUtil.getDomain1Url(this) + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ";
            // The result reaches onResponse with type USER_LOGIN_LINK, because this activity is
            // passed as the listener.
            new PostRequestTask(this, url1, loginParams, CommonUtil.RequestType.USER_LOGIN_LINK, this).execute();
        } else {
            showState(stateNone);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses new-task and clear-top flags, so an existing dashboard in the task is brought
        // forward and the activities above it are closed.
        if (backGoesHome) {
            Intent rintent = new Intent(WebLinkNew.this, B2bDashboard.class);
            rintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(rintent);
        } else
            super.onBackPressed();


        // Runs in both branches, so either way of leaving slides in from the left.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again:
                if (webView != null)
                    webView.loadUrl("");
                if (NetworkChecker.getInstance(WebLinkNew.this).isNetworkAvailable()) {
                    CommonUtil.showLoadingOverlay(WebLinkNew.this, "Loading...", false);
                    // With auto-login on, the retry fetches again from the saved original link;
                    // otherwise it loads the current link directly.
                    if (autoLogin == 1 && !TextUtils.isEmpty(savedLink)) {
                        link = savedLink;
                        fetchLink(link);
                    } else
                        loadPage(link);
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_class);

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        webView = (WebView) findViewById(R.id.webview);

        link = getIntent().getStringExtra("link");
        errorView = (TextView) findViewById(R.id.something_wrong_txt);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "link=" + link);

        headerText = getIntent().getStringExtra("header_text");
        moduleFlag = getIntent().getBooleanExtra("module", false);
        toolbar = (Toolbar) findViewById(R.id.web_header);
        shadowView = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is turned on only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(headerText);

        autoLogin = getIntent().getIntExtra("get_auto_login", 0);
        headerMode = getIntent().getIntExtra("is_header", 0);
        // Only the toolbar and shadow, found just above, are touched here, so this can run before
        // the network-layer views are looked up.
        showState(headerMode == 0 ? stateHeader : stateHidden);
        networkLayer = findViewById(R.id.network_layer);
        imageView = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        CommonUtil.applyTypeface(this, tryAgainButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        titleView = (TextView) networkLayer.findViewById(R.id.title);
        messageView = (TextView) networkLayer.findViewById(R.id.message);

        // Hides both the WebView and the no-network layer and leaves a blank error text until the
        // load decides the real state; networkLayer and errorView must already be assigned.
        showState(stateError);
        errorView.setText("");
        tryAgainButton.setOnClickListener(this);

        // Shown before either path starts; loadPage and fetchLink never hide it themselves.
        CommonUtil.showLoadingOverlay(WebLinkNew.this, "Loading...", false);
        if (autoLogin == 1) {
            savedLink = link;
            fetchLink(savedLink);

        } else {
            loadPage(link);

        }
    }

    /**
     * CONNECTIVITY_ACTION is sticky, so registering in onResume delivers the current state at
     * once; opening or returning to this screen while offline therefore triggers the check below.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "broadcast received", "Weblink received....action="
                        + intent.getAction());

                try {
                    if (!stopped) {
                        if (intent.getAction().equalsIgnoreCase(
                                ConnectivityManager.CONNECTIVITY_ACTION)) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "broadcast received", "inside internet broadcast");

                            // When the connection is lost, the overlay is hidden and a one-button
                            // alert is shown that closes the screen.
                            if (!NetworkChecker.getInstance(WebLinkNew.this).isNetworkAvailable()) {
                                CommonUtil.hideLoadingDialog();
                                showState(stateNone);
                                CommonUtil.showAlertDialog(WebLinkNew.this, "", NetworkStatus.networkUnavailableMessage, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.dismissAlertDialog();
                                        finish();
                                    }
                                }, 1);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.hideLoadingDialog();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "broadcast received", "Exception e" + e);
                    showState(stateError);
                    CommonUtil.showAlertDialog(WebLinkNew.this, "", "Something went wrong.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.dismissAlertDialog();
                            finish();
                        }
                    }, 1);

                }
            }
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        // Adds the action_home item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so while backGoesHome is true it also
                // opens the dashboard.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
            case R.id.action_home:
                // Hides the soft keyboard before leaving, if a view has focus.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(currentFocus
                            .getWindowToken(), 0);

                }

                Intent intent = new Intent(this, B2bDashboard.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {


        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister in onPause, so broadcasts arrive only while this screen is in
        // the foreground.
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Pause ", "called");
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered; the catch keeps onPause
        // from failing in that case.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        try {
            // Stops the load and releases the WebView; after destroy the view must not be used
            // again.
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exc=", "=" + e.toString());
        }
    }


}
