/*
 * Fetches a link for the action passed in the launching Intent, opens it outside the app and
 * closes itself. onCreate reads the extras (action, header_text, get_auto_login, is_header), sets
 * up the toolbar and decides whether it is visible, then calls loadContent. loadContent posts the
 * action's params, and onResponse handles POST_DOUBT by either opening the returned link and
 * finishing or showing the server's message. showState is the one place where view visibility
 * changes. The no-network icon retries the request through onClick.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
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

public class PostDoubtWebView extends AppCompatActivity implements ResponseListener, View.OnClickListener, View.OnLayoutChangeListener {

    Toolbar toolbar;
    WebView webView;
    private RelativeLayout parentLayout;

    private View shadowView;
    ProgressBar progressBar;

    String link = "";
    String action = "";
    ImageView noNetworkIcon;
    /**
     * The states that callers pass to showState and that its case labels switch on.
     */
    static final int STATE_NO_NETWORK = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_ERROR = 2;
    static final int STATE_HEADER_SHOWN = 3;
    static final int STATE_HEADER_HIDDEN = 4;
    private TextView errorText;
    private int autoLogin;
    private int headerMode;
    String headerText;
    /**
     * Kept so that a crash report from onResponse can include the exact request that was sent.
     */
    private FormBody.Builder postParams;

    /**
     * States 0 to 2 switch among the web view, the no-network icon and the error text. States 3
     * and 4 touch only the toolbar and its shadow, so they combine with the others instead of
     * replacing them.
     */
    private void showState(int state) {
        switch (state) {
            case STATE_NO_NETWORK:
                webView.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
                break;
            case STATE_LOADING:
                webView.setVisibility(View.VISIBLE);
                noNetworkIcon.setVisibility(View.GONE);
                break;
            case STATE_ERROR:
                webView.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Something went wrong. Please try later");
                break;
            case STATE_HEADER_SHOWN:
                toolbar.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                break;
            case STATE_HEADER_HIDDEN:
                toolbar.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType type, boolean isCache) {
        // A result of "problem", compared ignoring case, only hides the dialog and leaves every
        // view as it was.
        if (result.equalsIgnoreCase("problem")) {
            CommonUtil.hideLoadingDialog();
            return;
        }

        switch (type) {

            case POST_DOUBT:
                try {
                    // Parsing happens before the success check, so malformed text goes to the
                    // catch block either way.
                    JSONObject jsonObject = new JSONObject(result);
                    if (CommonUtil.isSuccessResponse(result)) {
                        link = jsonObject.getString("link");

                        // A missing is_header counts as 0 and shows the toolbar; any nonzero value
                        // hides it.
                        headerMode = (jsonObject.has("is_header")) ? jsonObject.getInt("is_header") : 0;
                        showState(headerMode == 0 ? STATE_HEADER_SHOWN : STATE_HEADER_HIDDEN);
                        // The link opens outside this activity, and finish() only schedules
                        // closing, so the lines after it still run.
                        CommonUtil.openInChrome(this, link);
                        finish();
                        CommonUtil.hideLoadingDialog();
                        progressBar.setVisibility(View.VISIBLE);

                    } else {
                        // On failure, showState(STATE_ERROR) first writes a generic text, and
                        // setText afterwards replaces it with the server message. Swapping these
                        // two lines would hide that message.
                        CommonUtil.hideLoadingDialog();
                        CommonUtil.showSnackbar(parentLayout, jsonObject.getString("message"));
                        showState(STATE_ERROR);
                        errorText.setText(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    CommonUtil.hideLoadingDialog();
                    e.printStackTrace();
                    CommonUtil.sendCrashReport(this, type, postParams, result, e);
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    showState(STATE_ERROR);

                }

                break;
        }
    }

    /**
     * Builds params from the action through CommonUtil.buildActionParams and posts them. The reply
     * comes back in onResponse with type POST_DOUBT. The offline branch hides any open dialog and
     * shows the retry icon.
     */
    public void loadContent(String action) {
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            postParams = CommonUtil.buildActionParams(this, action);
            PostRequestTask task = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", postParams, CommonUtil.RequestType.POST_DOUBT, this);
            CommonUtil.showLoadingDialogNoOutsideCancel(this, "Loading...", task, false);
            showState(STATE_LOADING);
            task.execute();
        } else {
            CommonUtil.hideLoadingDialog();
            showState(STATE_NO_NETWORK);
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the task root there is nothing beneath it, so B2bDashboard is started with
        // NEW_TASK and CLEAR_TOP instead of leaving the app. The transition override below applies
        // to both branches.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, B2bDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only the no-network icon registers this listener. It retries only when the network is
        // back and otherwise shows a hint snackbar.
        switch (v.getId()) {
            case R.id.no_network:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    CommonUtil.showLoadingOverlay(this, "Loading...", false);
                    loadContent(action);
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_doubt_webview);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        // The action extra is logged and passed unchanged to loadContent. A null is never checked
        // for here.
        action = getIntent().getStringExtra("action");
        errorText = (TextView) findViewById(R.id.something_wrong_txt);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "link=" + action);
        headerText = getIntent().getStringExtra("header_text");
        toolbar = (Toolbar) findViewById(R.id.web_header);
        shadowView = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(headerText);
        autoLogin = getIntent().getIntExtra("get_auto_login", 0);
        headerMode = getIntent().getIntExtra("is_header", 0);


        // Auto-login overrides the header extra. For example, get_auto_login 1 with is_header 0
        // gives headerMode 1, which hides the toolbar. With get_auto_login 0, is_header decides.
        headerMode = (autoLogin == 1) ? autoLogin : headerMode;
        // This call can run before noNetworkIcon is assigned because states 3 and 4 touch only the
        // toolbar and the shadow.
        showState(headerMode == 0 ? STATE_HEADER_SHOWN : STATE_HEADER_HIDDEN);

        // noNetworkIcon must be assigned before loadContent, whose offline branch shows it.
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        loadContent(action);
    }

    /**
     * Inflates the menu that provides the action_home item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // Hides the soft keyboard of any focused view before jumping to the dashboard, then
            // clears the activities above it with CLEAR_TOP.
            case R.id.action_home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
