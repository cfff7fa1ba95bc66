/*
 * Shows the signed-in user's online sessions in two tabs, past and upcoming. onCreate finds the
 * views and calls loadSessions, which posts the stored user id to the server. The PostRequestTask
 * answers through onResponse, which parses the JSON into pastSessions and upcomingSessions and only
 * then builds the pager and its two fragments. After that, onPageSelected hands each fragment its
 * own list, so the lists and the fragment fields are state shared between the parse step and the
 * page listener. When offline, no request is sent and only the no-network icon appears.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.TitledFragmentPagerAdapter;
import com.symeVex.android.lspPrep.fragments.PastSessionFragment;
import com.symeVex.android.lspPrep.fragments.PastSessionsFragment;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.ScoreSheet;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSessiosActivity extends AppCompatActivity implements ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView noItemText;
    ImageView noNetworkIcon;
    TitledFragmentPagerAdapter pagerAdapter;
    /**
     * Both lists are cleared and refilled on every successful response, so they hold only the
     * entries from the latest parsed result.
     */
    public List<ScoreSheet> pastSessions = new ArrayList<>();
    public List<ScoreSheet> upcomingSessions = new ArrayList<>();
    /**
     * This field and upcomingSessionsFragment stay null until setupViewPager runs, which happens
     * only after a successful response.
     */
    PastSessionsFragment pastSessionsFragment;
    PastSessionFragment upcomingSessionsFragment;
    /**
     * Scratch reference reused while parsing; once parsing ends it points at the last entry added
     * to either list.
     */
    ScoreSheet currentSession;
    PostRequestTask sessionTask;
    String userId;

    /**
     * Builds a fresh adapter and fresh fragments on every call. The order of addFragment matters:
     * page 0 must be past and page 1 upcoming, because onPageSelected switches on those indexes.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager());
        pastSessionsFragment = new PastSessionsFragment();
        upcomingSessionsFragment = new PastSessionFragment();


        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        pagerAdapter.addFragment(pastSessionsFragment, "Past Sessions");
        pagerAdapter.addFragment(upcomingSessionsFragment, "Upcoming Sessions");

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Pushes the past list straight into the starting page instead of relying on a
        // page-selected callback for page 0.
        pastSessionsFragment.showSessions(OnlineSessiosActivity.this, pastSessions);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reads user_id from SharedPrefs and sends it with action online_session. The reply arrives
     * later in onResponse with type ONLINE_SESSIONS, and onResponse hides the loading dialog shown
     * here.
     */
    public void loadSessions(Context context) {
        userId = SharedPrefs.getString(context, "user_id");

        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "online_session");
            params.add("user_id", userId);

            sessionTask = new PostRequestTask(context, CommonUtil.getDomain2Url(context) + "/app/common_services/zoom_service.php", params, CommonUtil.RequestType.ONLINE_SESSIONS, this);
            CommonUtil.showLoadingDialog(context, sessionTask, "Loading ...", false, false);
            sessionTask.execute();
        } else {
            // Offline path: no request is made, so the pager has no adapter and no tabs until a
            // later successful load.
            noNetworkIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the session response. The loading dialog is hidden first, so it closes whichever
     * branch follows, including the silent ones.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType type, boolean isCache) {
        CommonUtil.hideLoadingDialog();

        switch (type) {
            case ONLINE_SESSIONS:
                // Parses only if the result came from cache or the device is online when the
                // callback runs; otherwise the method does nothing, not even showing an error
                // text.
                if (isCache || CommonUtil.isNetworkAvailable(this)) {
                    if (!result.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any success value other than 1 shows the no-item text with whatever
                            // text it already has.
                            if (jsonObject.getInt("success") == 1) {
                                // Clearing before refilling keeps a repeated response from
                                // duplicating entries.
                                pastSessions.clear();
                                upcomingSessions.clear();

                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                JSONArray pastSessionsArray = dataObj.getJSONArray("past_sessions");
                                if(pastSessionsArray.length() != 0){
                                    for (int i = 0; i < pastSessionsArray.length(); i++) {
                                        JSONObject jsonObj = pastSessionsArray.getJSONObject(i);
                                        // Each JSON key fills the field of the same name. A missing
                                        // key throws JSONException and abandons the parse, so the
                                        // pager is never built and the error text shows instead.
                                        currentSession = new ScoreSheet();
                                        currentSession.setTopic(jsonObj.getString("topic"));
                                        currentSession.setDate(jsonObj.getString("date"));
                                        currentSession.setTime(jsonObj.getString("time"));
                                        currentSession.setLink(jsonObj.getString("link"));
                                        currentSession.setActivateFrom(jsonObj.getInt("activateFrom"));
                                        currentSession.setActivateTo(jsonObj.getInt("activateTo"));

                                        pastSessions.add(currentSession);
                                    }
                                }

                                JSONArray upcomingSessionsArray = dataObj.getJSONArray("upcoming_sessions");
                                if(upcomingSessionsArray.length() != 0){
                                    for (int i = 0; i < upcomingSessionsArray.length(); i++) {
                                        JSONObject jsonObj = upcomingSessionsArray.getJSONObject(i);
                                        currentSession = new ScoreSheet();
                                        currentSession.setTopic(jsonObj.getString("topic"));
                                        currentSession.setDate(jsonObj.getString("date"));
                                        currentSession.setTime(jsonObj.getString("time"));
                                        currentSession.setLink(jsonObj.getString("link"));
                                        currentSession.setActivateFrom(jsonObj.getInt("activateFrom"));
                                        currentSession.setActivateTo(jsonObj.getInt("activateTo"));

                                        upcomingSessions.add(currentSession);
                                    }
                                }
                                // With both arrays empty the no-item text appears, but the pager
                                // below is still built with two empty tabs.
                                if(pastSessionsArray.length() == 0 && upcomingSessionsArray.length() == 0){
                                    noItemText.setVisibility(View.VISIBLE);
                                }
                                // The pager is built only after both lists are filled, so the
                                // first tab gets data at once. Tabs are linked afterwards so their
                                // titles come from the adapter.
                                setupViewPager(viewPager);
                                tabLayout.setupWithViewPager(viewPager);

                            } else {
                                noItemText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.sendCrashReportSimple(this, type, result, e);
                            noItemText.setText("Something went wrong. Please try later");
                            noItemText.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        noItemText.setText("Something went wrong. Please try later");
                        noItemText.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Position 0 and 1 follow the order in which setupViewPager added the fragments. Any other
     * position is ignored.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                pastSessionsFragment.showSessions(OnlineSessiosActivity.this, pastSessions);
                break;
            case 1:
                upcomingSessionsFragment.showSessions(OnlineSessiosActivity.this, upcomingSessions);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * loadSessions runs last because it and onResponse use noNetworkIcon, noItemText, viewPager and
     * tabLayout, which are all assigned above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_sessions);

        RelativeLayout sessionsParent = (RelativeLayout) findViewById(R.id.session_parent);

        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // set title text color in toolbar
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitle("Online Sessions(s)");
        noItemText = (TextView) findViewById(R.id.no_item_text);
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.session_tab_layout);
        new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.session_viewpager);
        viewPager.addOnPageChangeListener(this);
        // A limit of 3 exceeds the two pages, so both fragments stay alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        setTitle("Online Sessions(s)");
        loadSessions(this);
    }

    /**
     * Hides a loading dialog that is still showing, so it does not outlive the activity if the
     * request has not answered yet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sessionTask != null) sessionTask.cancel(true);
        CommonUtil.hideLoadingDialog();
    }

    /**
     * The toolbar home item is routed through onBackPressed, so both exits close the activity the
     * same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
