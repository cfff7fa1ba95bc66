/*
 * Shows one GK post in a WebView, fetched by the postId extra, with buttons to share its link or
 * open a date-wise list. onCreate reads the launching intent's extras, which must hold postId,
 * title and date, sets up the views, and calls loadPost. loadPost sends a singlePost request
 * through VolleyRequestTask. onResponse then fills the WebView and stores shareLink and headId,
 * which the share and view-more buttons use later. When offline, loadPost shows a no-network
 * image, and tapping it calls loadPost again.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.VolleyRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GkDailyPost extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    RelativeLayout parentLayout;
    TextView noItemText;
    Bundle extras;
    WebView dailyPostView;
    /**
     * Filled from the reply's share_link with HTML entities decoded into plain text, and inserted
     * into the share message.
     */
    String shareLink;
    /**
     * Taken from the reply and passed as the headid extra when opening GkUpdatesDatewise.
     */
    String headId;
    Button shareButton;
    Button viewMoreButton;
    ImageView noNetworkImage;
    VolleyRequestTask gkUpdatesTask;

    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean setWebView) {
        CommonUtil.hideLoadingDialog();
        // The content is shown up front because loadPost hid it before the request; the error
        // branches below hide it again.
        parentLayout.setVisibility(View.VISIBLE);
        // An empty reply replaces the content with the error text instead of parsing.
        if (result.toString().isEmpty()) {
            parentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
            return;
        }
        switch (requestType) {
            case GK_UPDATES:
                try {
                    JSONObject mainObject = new JSONObject(result);
                    // success must be the integer 1. Any other value shows the server's message,
                    // decoded from HTML, in an alert.
                    if (mainObject.getInt("success") == 1) {
                        JSONObject dataObj = mainObject.getJSONObject("gk_updates");
                        shareLink = Html.fromHtml(dataObj.getString("share_link")).toString();
                        headId = dataObj.getString("headId");
                        // With a null base URL, the html field is rendered directly as a UTF-8
                        // text/html page.
                        dailyPostView.loadDataWithBaseURL(null, dataObj.get("html").toString(), "text/html", "utf-8", null);
                    } else {
                        CommonUtil.showSimpleAlert(this, "Information", Html.fromHtml(mainObject.getString("message")).toString() + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    parentLayout.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText("Something went wrong. Please try later");
                    CommonUtil.sendCrashReportSimple(this, requestType, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    parentLayout.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText("Something went wrong. Please try later");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Cases that start an activity themselves or do nothing return early; only share and
        // view-more break out to the startActivity call after the switch.
        Intent sendIntent = null;
        switch (v.getId()) {
            case R.id.action_home:
                sendIntent = new Intent(this, B2bDashboard.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing dashboard in the task and removes the
                // activities above it.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sendIntent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                return;
            case R.id.share_friends:
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Get Latest GK questions for Your Exam.\n\nCheck out:\n" + shareLink + "\n" + "StudyPoint");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Wrapping the intent in a chooser makes the user pick the target app each time
                // instead of using a default.
                sendIntent = Intent.createChooser(sendIntent, "Share Via");
                break;
            case R.id.view_more:
                if (CommonUtil.isNetworkAvailable(this)) {
                    sendIntent = new Intent(this, GkUpdatesDatewise.class);
                    sendIntent.putExtra("headid", headId);
                    sendIntent.putExtra("function", 2);
                    // This screen finishes before the date-wise screen starts, so going back from
                    // there does not return here.
                    finish();
                } else {
                    // Offline, nothing starts and a no-network notice is shown on the parent
                    // layout.
                    CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
                    return;
                }
                break;
            case R.id.no_network:
                // Tapping the no-network image retries the same request.
                loadPost();
                return;
            default:
                return;
        }
        startActivity(sendIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_daily_post);
        extras = getIntent().getExtras();
        // extras must not be null; it is also kept in the field so loadPost can read postId from
        // it.
        CommonUtil.setDate(extras.getString("date"));
        dailyPostView = (WebView) findViewById(R.id.daily_post);
        shareButton = (Button) findViewById(R.id.share_friends);
        viewMoreButton = (Button) findViewById(R.id.view_more);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        noItemText = (TextView) findViewById(R.id.no_item_text);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        // The layout's built-in loading view is hidden because loadPost shows a progress dialog
        // instead.
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        CommonUtil.applyTypeface(this, shareButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, viewMoreButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_post_header);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(extras.getString("title"));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        viewMoreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Loading starts only after every listener is attached, so a failed first load can already
        // be retried by tapping.
        loadPost();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Same dashboard navigation as the action_home case in onClick.
            case R.id.action_home:
                Intent sendIntent = new Intent(this, B2bDashboard.class);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sendIntent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * While the request runs, both the content and the no-network image are hidden, and onResponse
     * shows the content again. When offline, only the no-network image is left visible, and
     * tapping it calls this method again.
     */
    public void loadPost() {
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "singlePost");
            params.put("postId", extras.getString("postId"));
            CommonUtil.showLoadingOverlay(this, "Loading...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            gkUpdatesTask = new VolleyRequestTask(this, params, 0, CommonUtil.getDomain2Url(this) + "/app/utils/gk-updates.php", CommonUtil.RequestType.GK_UPDATES, this);
            gkUpdatesTask.execute();
        } else {
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
        }
    }
}
