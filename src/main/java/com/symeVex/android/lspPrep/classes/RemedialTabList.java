/*
 * Loads the stored user's remedial test categories and shows one RemedialFragment tab per
 * category. onCreate sets up the views and calls loadCategories, which posts a remedial_tab_list
 * request. onResponse hands non-empty results to parseCategories, which fills categories and builds
 * the tabs. Each tab's content loads only when needed: the first one during setup, the others when
 * selected in onPageSelected. The current tab also reloads in onRestart if
 * NetworkStatus.checkingNetwork was set. categories, pagerAdapter and currentTab are the state
 * shared among these paths.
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
import com.symeVex.android.lspPrep.adapter.TabPagerAdapter;
import com.symeVex.android.lspPrep.fragments.RemedialFragment;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.CodeTitle;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialTabList extends AppCompatActivity implements ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    PostRequestTask categoryTask;
    ImageView noNetworkIcon;
    TextView noItemText;
    RelativeLayout contentLayout;
    /**
     * Entry i belongs to adapter page i because setupTabs adds one fragment per entry in order.
     * The category name is used as the tab title.
     */
    List<CodeTitle> categories;
    /**
     * The last page chosen in onPageSelected, which onRestart reloads. It starts at 0.
     */
    private int currentTab;

    /**
     * Creates a new adapter with one empty RemedialFragment per category. A single category gets a
     * fixed tab mode with no selection indicator. Only page 0 is loaded here.
     */
    private void setupTabs(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < categories.size(); i++) {
            RemedialFragment fragmentRemedialExercise = new RemedialFragment();
            pagerAdapter.addFragment(fragmentRemedialExercise, categories.get(i).getCategoryName());
        }

        if (pagerAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(pagerAdapter);
        // Only the first tab is loaded during setup; every other tab loads when it is selected.
        if (pagerAdapter.getCount() > 0) {
            ((RemedialFragment) pagerAdapter.getItem(0)).loadRemedialOverview(RemedialTabList.this, categories.get(0).getCategoryName(), categories.get(0).getCategoryId());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType type, boolean isCache) {
        // The content is made visible first; an empty result hides it again and shows the generic
        // error.
        contentLayout.setVisibility(View.VISIBLE);
        if (result.isEmpty()) {
            CommonUtil.hideLoadingDialog();
            contentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");

        } else {
            switch (type) {
                case REMEDIAL_TAB_LIST:
                    parseCategories(result, type);
                    break;
            }

        }
    }

    /**
     * Clears categories before parsing. success 0 shows the server's message, and anything else
     * builds the tabs. The return at the end of the try block makes the generic error text at the
     * bottom reachable only from the two catch blocks.
     */
    private void parseCategories(String result, CommonUtil.RequestType type) {
        categories.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");

            if (success == 0) {
                CommonUtil.hideLoadingDialog();
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(jsonObject.getString("message"));

            } else {
                JSONArray dataArray = jsonObject.getJSONArray("data");

                // The tab strip shows only for two or more categories. For example, one category
                // leaves it GONE with a single page.
                tabLayout.setVisibility((dataArray.length() > 1) ? View.VISIBLE : View.GONE);

                // A missing category_name or category_id throws mid-loop and leaves categories
                // partly filled with no tabs built.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataItem = dataArray.getJSONObject(i);
                    CodeTitle categoryItem = new CodeTitle();
                    categoryItem.setCategoryName(dataItem.getString("category_name"));
                    categoryItem.setCategoryId(dataItem.getString("category_id"));
                    categories.add(categoryItem);
                }
                if (categories.isEmpty()) {
                    CommonUtil.hideLoadingDialog();
                    contentLayout.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText("No remedial tests available");
                    return;
                }
                setupTabs(viewPager);
                tabLayout.setupWithViewPager(viewPager);
            }
            return;

        } catch (JSONException ex1) {
            ex1.printStackTrace();
            CommonUtil.hideLoadingDialog();
            CommonUtil.sendCrashReportSimple(this, type, result, ex1);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.hideLoadingDialog();
        }
        noItemText.setVisibility(View.VISIBLE);
        noItemText.setText("Something went wrong. Please try later");
    }

    /**
     * Remembers the tab for onRestart, resets that fragment to page 0 and reloads its overview.
     * The size check skips this while no categories are loaded.
     */
    @Override
    public void onPageSelected(int position) {
        this.currentTab = position;
        if (categories.size() != 0) {
            ((RemedialFragment) pagerAdapter.getItem(position)).setCurrentPage(0);
            ((RemedialFragment) pagerAdapter.getItem(position)).loadRemedialOverview(RemedialTabList.this, categories.get(position).getCategoryName(), categories.get(position).getCategoryId());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Only the no-network icon registers this listener, so any click retries loadCategories.
     */
    @Override
    public void onClick(View v) {
        loadCategories();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared static flag on creation so that only a value set after this point
        // makes onRestart reload.
        NetworkStatus.checkingNetwork = false;
        setContentView(R.layout.remedial_tab_list);
        contentLayout = (RelativeLayout) findViewById(R.id.subcategory_class);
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
        toolbar.setTitle("Remedial Tests");
        noItemText = (TextView) findViewById(R.id.no_item_text);
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        // categories must exist before loadCategories, whose offline branch reads its size.
        categories = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.test_tab_layout);
        // Hidden until parseCategories decides from the number of categories.
        tabLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(3);
        setTitle("Remedial Tests");
        loadCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtil.hideLoadingDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only when NetworkStatus.checkingNetwork is set, and clears it so one restart triggers
     * one reload. It then reloads the remembered tab if tabs exist and currentTab is in range. For
     * example, currentTab 2 with two categories skips the reload.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "RTL", "onRestart " + NetworkStatus.checkingNetwork);
        if (NetworkStatus.checkingNetwork) {
            NetworkStatus.checkingNetwork = false;
            if (pagerAdapter == null || pagerAdapter.getCount() < 1) {
                return;
            }
            if (categories == null || categories.size() < 1) {
                return;
            }

            if (currentTab < categories.size()) {
                ((RemedialFragment) pagerAdapter.getItem(currentTab)).setCurrentPage(0);
                ((RemedialFragment) pagerAdapter.getItem(currentTab)).loadRemedialOverview(RemedialTabList.this, categories.get(currentTab).getCategoryName(), categories.get(currentTab).getCategoryId());

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The params are built before the network check. When online, it shows the content, hides the
     * icon, shows the dialog and posts the request, which answers in onResponse. When offline,
     * categories that are already loaded stay visible with a snackbar; with none loaded, only the
     * retry icon shows.
     */
    public void loadCategories() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "remedial_tab_list");
        params.add("user_id", SharedPrefs.getString(this, "user_id"));
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            contentLayout.setVisibility(View.VISIBLE);
            noNetworkIcon.setVisibility(View.GONE);
            CommonUtil.showLoadingDialog(this, categoryTask, "", false, false);
            categoryTask = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/common_services/remedial_test_services.php", params, CommonUtil.RequestType.REMEDIAL_TAB_LIST, this);
            categoryTask.execute();
        } else {
            if (categories.size() > 0) {
                CommonUtil.showNoInternetSnackbarNoRetry(contentLayout);
            } else {
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

}
