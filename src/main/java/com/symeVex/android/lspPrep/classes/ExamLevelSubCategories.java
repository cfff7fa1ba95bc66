/*
 * Fetches the sub categories of one exam level from the server and shows each one as a tab backed
 * by its own ExamLevelSubcatsFragment. onCreate reads the exam level id and the main category name
 * and id from the launching intent, then calls loadSubCategories, which posts them with the stored
 * user id. The reply comes back through onResponse, which passes it to parseSubCategories to fill
 * subCategories and rebuild the pager. The order of subCategories matches the tab order, so index
 * i always loads products for subCategories.get(i). Tapping the no-network image, or restarting
 * after NetworkStatus.networkReady was set, repeats the request.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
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
import com.symeVex.android.lspPrep.fragments.ExamLevelSubcatsFragment;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Sample;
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

/**
 * Shows the sub categories of an exam level as tabs.
 */
public class ExamLevelSubCategories extends AppCompatActivity implements ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    ViewPager viewPager;
    TabLayout tabLayout;
    TabPagerAdapter tabAdapter;
    RelativeLayout subCategoryLayout;
    TextView noItemText;
    PostRequestTask apiTask;
    ImageView noNetworkView;
    /**
     * Filled by parseSubCategories in server order, so index i matches tab i. Its size decides
     * whether an offline retry shows only a snackbar or the full no-network image.
     */
    List<Sample> subCategories;
    /**
     * Copied from intent extras in onCreate. All three are forwarded unchanged to every
     * loadProducts call, and the two ids also go into the request parameters.
     */
    String mainCatName, mainCatId, examLevelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_level_ids_secondlevel);
        subCategoryLayout = (RelativeLayout) findViewById(R.id.subcategory_class);
        Toolbar catHeader = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(catHeader);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        catHeader.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // The launching intent must carry an extras bundle with these keys, as
        // ExamLevels.onItemClick provides. The ischallenge extra is read later, in
        // loadSubCategories.
        catHeader.setTitle(getIntent().getExtras().getString("exam_level_name"));
        examLevelId = getIntent().getExtras().getString("exam_level_id");
        mainCatName = getIntent().getExtras().getString("main_cat_name");
        mainCatId = getIntent().getExtras().getString("main_cat_id");

        noItemText = (TextView) findViewById(R.id.no_item_text);
        noNetworkView = (ImageView) findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);

        // Created before loadSubCategories runs, so the offline branch can check its size on the
        // first call.
        subCategories = new ArrayList<Sample>();
        tabLayout = (TabLayout)findViewById(R.id.test_tab_layout);
        viewPager = (ViewPager)findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so fragments that are
        // already loaded are not rebuilt when the user moves between nearby tabs.
        viewPager.setOffscreenPageLimit(3);
        setTitle(getIntent().getExtras().getString("exam_level_name"));

        loadSubCategories();
    }

    /**
     * Builds a fresh adapter with one ExamLevelSubcatsFragment per entry of subCategories, each
     * titled with its label, and attaches it to the pager. When subCategories is empty no fragment
     * is added and nothing is loaded.
     */
    private void setupViewPager(ViewPager viewPager) {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        for(int i = 0; i < subCategories.size(); i++) {
            tabAdapter.addFragment(new ExamLevelSubcatsFragment(), subCategories.get(i).getName());
        }
        if(tabAdapter.getCount() == 1){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(tabAdapter);
        // The first entry's products are requested here directly. The id becomes a String by
        // concatenation with an empty string, so id 14 is sent as "14".
        if(tabAdapter.getCount() > 0) {
            ExamLevelSubcatsFragment fragment = (ExamLevelSubcatsFragment) tabAdapter.getItem(0);
            fragment.loadProducts(this, "" + subCategories.get(0).getId(), mainCatName, mainCatId, examLevelId);
        }
    }

    /**
     * Clears subCategories first, so a repeated request replaces the tabs rather than appending to
     * them. A success value of 0 hides the tab area and shows the server's message; any other
     * value, such as 1 or 2, reads each entry's name and integer id into a Sample. JSON errors are
     * reported through sendCrashReportSimple together with the raw response, while other
     * exceptions are only printed, and both show the generic message.
     */
    private void parseSubCategories(String response, CommonUtil.RequestType requestType) {
        String message = "Something went wrong. Please try later";
        subCategories.clear();
        try {
            JSONObject responseObject = new JSONObject(response);
            boolean success = responseObject.getInt("success") != 0;
            if(!success) {
                subCategoryLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(responseObject.getString("message"));
            } else {
                JSONArray subCategoriesArray = responseObject.getJSONArray("sub_categories");
                for(int i = 0; i < subCategoriesArray.length(); i++) {
                    JSONObject subCategoryObject = subCategoriesArray.getJSONObject(i);
                    Sample sample = new Sample();
                    sample.setName(subCategoryObject.getString("name"));
                    sample.setId(subCategoryObject.getInt("id"));
                    subCategories.add(sample);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.sendCrashReportSimple(this, requestType, response, e);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText(message);
        }
        // Runs in every case, even after an error, so the pager always gets an adapter built from
        // whatever entries were added. setupWithViewPager must come after this so the tabs take
        // their titles from the new adapter.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    /**
     * Loads products for the sub category at index i into the fragment that tabAdapter.getItem returns
     * for i. The size check keeps an empty list from being indexed. loadProducts is called on
     * every call, including for an index seen before.
     */
    @Override
    public void onPageSelected(int i) {
        if(subCategories.size() != 0) {
            ExamLevelSubcatsFragment fragment = (ExamLevelSubcatsFragment) tabAdapter.getItem(i);
            fragment.loadProducts(this, "" + subCategories.get(i).getId(), mainCatName, mainCatId, examLevelId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Always hides the loading dialog first. An empty response hides the tab area and shows the
     * generic error text without parsing. Otherwise only GET_SUBCATS replies are parsed, and other
     * request types are ignored.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean isFromCache) {
        //Hide loading dialog
        CommonUtil.hideLoadingDialog();
        subCategoryLayout.setVisibility(View.VISIBLE);
        if(response.isEmpty()) {
            String messgae = "Something went wrong. Please try later";
            subCategoryLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText(messgae);
            return;
        }
        switch (requestType) {
            case GET_SUBCATS:
                parseSubCategories(response, requestType);
                break;
        }
    }

    /* Slide out transition on back */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Only the no-network image registers this listener, so any click is a retry of the sub
     * category request.
     */
    @Override
    public void onClick(View view) {
        loadSubCategories();
    }

    /* Load Sub Categories */
    public void loadSubCategories() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("user_id", SharedPrefs.getString(this, "user_id"));
        params.add("category_id", mainCatId);
        params.add("exam_level_id", examLevelId);
        params.add("ischallenge", "" + getIntent().getExtras().getBoolean("ischallenge"));
        NetworkChecker nwcheck = NetworkChecker.getInstance(this);
        if(nwcheck.isNetworkAvailable()) {
            subCategoryLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            //Api for getting the result
            String url = CommonUtil.getDomain1Url(this) + "/app/exam_prep_app_upgraded/exam_prep.php/sub_cats";
            apiTask = new PostRequestTask(this, url, params, CommonUtil.RequestType.GET_SUBCATS, this);
            CommonUtil.showLoadingDialog(this, apiTask, "Please Wait..", false, false);
            apiTask.execute();
        } else {
            if(subCategories.size() > 0){
                CommonUtil.showNoInternetSnackbarNoRetry(subCategoryLayout);
            } else {
                subCategoryLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Resets the shared flag before reloading, so the reload happens once each time the flag
        // is set rather than on every restart.
        if(NetworkStatus.networkReady){
            NetworkStatus.networkReady = false;
            // Reload once the network is back
            loadSubCategories();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /* Handling home and options */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up button acts as back, including its slide transition. The home action starts the
     * dashboard with CLEAR_TOP, which closes activities above it in the task. Both cases still
     * return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                //  go to home page;
                Intent intent = new Intent(ExamLevelSubCategories.this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
