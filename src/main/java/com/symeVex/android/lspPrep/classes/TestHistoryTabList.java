/*
 * Loads a user's test-history categories from the server and shows one history page per category
 * in a swipeable ViewPager. onCreate calls fetchHistory, which posts the request when the network
 * is up. Otherwise it shows a snackbar or a tappable no-network icon that retries. onResponse
 * passes a non-empty reply to parseHistoryResponse, which rebuilds tabItems and then setupTabs.
 * setupTabs creates one TestHistoryFragment per item and loads page 0. Later pages load in
 * onPageSelected, and onRestart reloads the current page, using the item's hint as the history
 * type.
 */
package com.symeVex.android.lspPrep.classes;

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
import com.symeVex.android.lspPrep.fragments.TestHistoryFragment;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.LabelHint;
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

public class TestHistoryTabList extends AppCompatActivity implements ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    TitledFragmentPagerAdapter pagerAdapter;
    RelativeLayout subcategoryLayout;
    TextView noItemText;
    /**
     * One entry per category, with the label as the tab title and the hint as the type passed to
     * loadHistory. Its indexes match the pager's page indexes.
     */
    List<LabelHint> tabItems;
    /**
     * Last page reported by onPageSelected, or 0 if none has been selected yet. onRestart uses it
     * to reload the visible page.
     */
    private int currentPosition;
    ImageView noNetworkIcon;
    PostRequestTask request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remedial_tab_list);
        subcategoryLayout = (RelativeLayout) findViewById(R.id.subcategory_class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(TestHistoryTabList.this, R.color.title_color));
        final Drawable upArrow = ContextCompat.getDrawable(TestHistoryTabList.this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(TestHistoryTabList.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle("Test History");
        noItemText = (TextView) findViewById(R.id.no_item_text);
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        tabItems = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.test_tab_layout);
        // Hidden until a successful response holds more than one category.
        tabLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one alive, so nearby fragments stay
        // attached while swiping.
        viewPager.setOffscreenPageLimit(2);
        setTitle("Test History");
        fetchHistory();
    }

    /**
     * Builds a new adapter on every parse, so earlier fragments are replaced rather than updated.
     * With an empty tabItems the pager gets an empty adapter and nothing is loaded.
     */
    private void setupTabs(ViewPager viewPager) {
        pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < tabItems.size(); i++) {
            LabelHint tabItem = tabItems.get(i);
            TestHistoryFragment fragmentLeaf = new TestHistoryFragment();
            pagerAdapter.addFragment(fragmentLeaf, tabItem.getLabel());
        }
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is loaded directly here, since the other pages only load when onPageSelected
        // reports them.
        if (pagerAdapter.getCount() > 0) {
            ((TestHistoryFragment) pagerAdapter.getItem(0)).loadHistory(TestHistoryTabList.this, tabItems.get(0).getHint());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TestHistoryTabList", "onPageSelected position="+position);

        // The adapter's pages match tabItems, so this guard also keeps getItem from being called
        // on an empty adapter.
        if(tabItems.size()!=0) {
            ((TestHistoryFragment) pagerAdapter.getItem(position)).setCurrentPage(1);
            ((TestHistoryFragment) pagerAdapter.getItem(position)).loadHistory(TestHistoryTabList.this, tabItems.get(position).getHint());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "RTL", "onRestart ");
        // Reloads only when tabs exist and the stored position is still within range, so that a
        // shorter list from a later parse is not read past its end.
        if ((pagerAdapter != null) && (pagerAdapter.getCount() >= 1) && tabItems != null && tabItems.size() >= 1)
            if (currentPosition < tabItems.size()) {
                ((TestHistoryFragment) pagerAdapter.getItem(currentPosition)).setCurrentPage(1);
                ((TestHistoryFragment) pagerAdapter.getItem(currentPosition)).loadHistory(TestHistoryTabList.this, tabItems.get(currentPosition).getHint());
            }
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType reqType, boolean isCache) {
        subcategoryLayout.setVisibility(View.VISIBLE);
        CommonUtil.dismissLoadingDialog();
        // An empty reply is treated as a failure, and the whole tab area is swapped for the error
        // text.
        if (!result.isEmpty()) {
            switch (reqType) {
                case HISTORY_TAB: {
                    parseHistoryResponse(result, reqType);
                    break;
                }
                default:
                    break;
            }
        } else {
            subcategoryLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
    }

    private void parseHistoryResponse(String result, CommonUtil.RequestType reqType) {
        // Cleared first, so a reply with success 0 or a parse failure leaves either no tabs or
        // only the items read before the error.
        tabItems.clear();
        try {
            JSONObject obj = new JSONObject(result);
            int success = obj.getInt("success");
            // A success value of 0 is a server-side refusal, and its "message" field is shown to
            // the user as is.
            if (success == 0) {
                subcategoryLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(obj.getString("message"));
            } else {
                JSONArray data = obj.getJSONArray("data");
                // One category shows no tab strip. For example, 1 entry leaves it GONE, and 2 or
                // more make it VISIBLE.
                tabLayout.setVisibility(data.length() > 1 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    LabelHint tabItem = new LabelHint();
                    tabItem.setLabel(item.getString("name"));
                    tabItem.setHint(item.getString("type"));
                    tabItems.add(tabItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.sendCrashReportSimple(TestHistoryTabList.this, reqType, result, e);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        } catch (Exception e) {
            e.printStackTrace();
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
        // Runs on every path, including errors, so the pager always reflects the current tabItems
        // and the tab strip is re-linked to the new adapter.
        setupTabs(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void fetchHistory() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "history_tab");
        // The request is keyed by the stored user_id, and the server's "data" array decides the
        // tabs.
        params.add("user_id", SharedPrefs.getString(this, "user_id"));
        if (NetworkChecker.getInstance(TestHistoryTabList.this).isNetworkAvailable()) {
            subcategoryLayout.setVisibility(View.VISIBLE);
            noNetworkIcon.setVisibility(View.GONE);
            request = new PostRequestTask(TestHistoryTabList.this, CommonUtil.getDomain2Url(TestHistoryTabList.this) + "/app/common_services/remedial_test_services.php", params, CommonUtil.RequestType.HISTORY_TAB, TestHistoryTabList.this);
            CommonUtil.showLoadingDialog(this, request, "", false, false);
            request.execute();
        } else if (tabItems.size() > 0) {
            CommonUtil.showNoInternetSnackbarNoRetry(subcategoryLayout);
        } else {
            subcategoryLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        fetchHistory();
    }


}
