/*
 * Builds a screen for one exam category: a POST request fetches exam levels and plan prices, and
 * the reply fills stacked RecyclerView sections that reload as the user picks an exam level or
 * sub-category. Every request goes through loadData and every reply comes back to onResponse, which
 * switches on the request type. Exam-level replies embed sub-category and free-test lists as
 * nested JSON strings, so selectExamLevel fills those sections without a new request. Selection
 * fields such as examLevelId, selectedSubId and displayType are read by later requests and by the
 * test-tab launch, so they must be set first.
 */
package com.symeVex.android.lspPrep.new_category_design;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.SearchTests;
import com.symeVex.android.lspPrep.classes.WebLinkNew;
import com.symeVex.android.lspPrep.customViews.EdgeSnapHelper;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.PackItem;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.new_category_design.adapter.BannerAdapter;
import com.symeVex.android.lspPrep.new_category_design.adapter.CategoryAdapter;
import com.symeVex.android.lspPrep.new_category_design.adapter.PlanPricingAdapter;
import com.symeVex.android.lspPrep.new_category_design.adapter.SubCategoryAdapter;
import com.symeVex.android.lspPrep.new_category_design.adapter.TopicAdapter;
import com.symeVex.android.lspPrep.new_category_design.model.CategoryItem;
import com.symeVex.android.lspPrep.new_category_design.model.CategoryOptions;
import com.symeVex.android.lspPrep.new_category_design.model.CourseDetails;
import com.symeVex.android.lspPrep.new_category_design.model.SectionInfo;
import com.symeVex.android.lspPrep.new_category_design.model.TopicItem;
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
 * The activity is its own listener for every adapter in the screen, for the toolbar home view and
 * for the responses of PostRequestTask. Note the crossed naming: examLevelAdapter is a
 * SubCategoryAdapter, subCategoryAdapter is a TopicAdapter and topicAdapter is a CategoryAdapter,
 * so each click callback must be matched to the list it really serves.
 */
public class CategoryDetailModel extends CategoryBaseActivity implements SearchView.OnQueryTextListener, ResponseListener, BannerAdapter.BannerClickListener, SubCategoryAdapter.SubCategoryClickListener, TopicAdapter.OnTopicClickListener, PlanPricingAdapter.PlanClickListener, View.OnClickListener, CategoryAdapter.ListItemClickListener {
    /**
     * Exam levels parsed from the first reply; each entry caches its sub-category JSON and its
     * free-test JSON, and both are overwritten when a sub-level reply arrives.
     */
    private List<SectionInfo> examLevels;
    private TextView ratingView, categoryTitleView;
    private String categoryName, categoryId, displayType, subCategoryId;
    /**
     * selectedTopicIndex indexes subCategories, not topics; selectedExamLevelIndex indexes
     * examLevels, and both are reused by onResume to reload the same selection.
     */
    private int selectedTopicIndex, selectedSubId, selectedExamLevelIndex, examLevelId;
    /**
     * Rebuilt on every loadData call, so parameters from an earlier request never leak into the
     * next one; the last instance is also sent with banner crash reports.
     */
    private FormBody.Builder requestParams;
    private NestedScrollView scrollView;
    private View bannerContainer, examLevelContainer, freeTestHeading, freeTestContainer, featuredTestHeading, subCategoryContainer, topicContainer, planPricingContainer;
    private RecyclerView examLevelRecycler, freeTestRecycler, subCategoryRecycler, topicRecycler, bannerRecycler, planPricingRecycler;
    private SubCategoryAdapter examLevelAdapter;
    private CategoryAdapter freeTestAdapter;
    private CategoryAdapter topicAdapter;
    private TopicAdapter subCategoryAdapter;
    private List<CourseDetails> topics;
    private List<TopicItem> subCategories;
    private List<CategoryOptions> planPrices;
    private PlanPricingAdapter planPricingAdapter;
    private LinearLayoutManager bannerLayoutManager;
    private final String logTag = CategoryDetailModel.class.getSimpleName();
    private ArrayList<CategoryItem> banners;
    /**
     * Read and cleared in onResume; when set, the screen reloads either the selected
     * sub-category's topics (type 4) or the selected exam level's sub-data.
     */
    public boolean pendingReturn = false;
    public int pendingRequestType = 0;
    /**
     * Opens the test search screen scoped to this category, with an empty key and ischallenge
     * false.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent searchTest = new Intent(CategoryDetailModel.this, SearchTests.class);
            searchTest.putExtra("ischallenge", false);
            searchTest.putExtra("key", "");
            searchTest.putExtra("main_cat_id", categoryId);
            startActivity(searchTest);
            overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
        }
    };
    private ImageButton bannerPrevButton;
    private ImageButton bannerNextButton;
    /**
     * Last request type passed to loadData, so the Retry button in showError repeats the same
     * request.
     */
    private int loadType = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.category_detail;
    }

    /**
     * Requests the exam-level data as soon as the views are bound, so categoryId must already hold
     * the value read from the intent in initContent.
     */
    @Override
    protected void setUpViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        categoryTitleView = findViewById(R.id.tv_category_text);
        TextView homeIcon = findViewById(R.id.tv_home_ic);
        ratingView = findViewById(R.id.tv_rating);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // getSupportActionBar() may return null, so setDisplayHomeAsUpEnabled(true) is only called on a non-null result.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        homeIcon.setOnClickListener(this);

        CommonUtil.applyTypeface(this, homeIcon, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, 0);
        CommonUtil.applyTypeface(this, ratingView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        loadData(1);
    }

    /**
     * The most recently started request; only this one is cancelled in onDestroy and handed to the
     * loading dialogs.
     */
    private PostRequestTask currentTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last started request so its reply does not try to update a destroyed
        // activity.
        if (currentTask != null)
            currentTask.cancel(true);
    }

    /**
     * Starts one of four POST requests, each tagged with a RequestType that onResponse switches on.
     * Type 1 is the initial exam-level load, 2 the banners, 3 the sub-level data for examLevelId,
     * and 4 the topics for examLevelId plus selectedSubId. Any other type is treated like 1. With
     * no network, nothing is sent and the retry dialog is shown instead.
     */
    private void loadData(int type) {
        this.loadType = type;

        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            // category_id is common to every request type, so it is added before the switch.
            requestParams.add("category_id", categoryId);
            switch (type) {
                case 1:
                    // Type 1 has no break: it falls into the default branch, which builds the
                    // exam-level request.
                    CommonUtil.showLoadingDialogNoOutsideCancel(this, "Loading...", this.currentTask, false);
                    // continues with the exam level request
                default:
                    requestParams.add("user_id", com.symeVex.android.lspPrep.utils.SharedPrefs.getString(this, "user_id"));
                    // The request is only created here and started after the switch, so the
                    // loading dialog can be given the new task first.
                    currentTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/api/api_init.php?api=category_&action=get_exams_level", requestParams, CommonUtil.RequestType.EXAM_LEVEL_SERVICE, this);
                    CommonUtil.showLoadingDialogNoOutsideCancel(this, "Please wait...", this.currentTask, false);
                    break;
                case 2: // banner
                    requestParams.add("user_id", com.symeVex.android.lspPrep.utils.SharedPrefs.getString(this, "user_id"));
                    currentTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/api/api_init.php?api=category&action=banner", requestParams, CommonUtil.RequestType.BANNER_SERVICE, this);
                    break;
                case 3:
                    requestParams.add("user_id", com.symeVex.android.lspPrep.utils.SharedPrefs.getString(this, "user_id"));
                    // examLevelId is sent as text; it must already match the tapped level, which
                    // onSubCategoryClick or onResume sets before calling loadData(3).
                    requestParams.add("exam_level_id", examLevelId + "");
                    currentTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/api/api_init.php?api=category_&action=get_exams_level", requestParams, CommonUtil.RequestType.EXAM_SUB_LEVEL_SERVICE, this);
                    CommonUtil.showLoadingDialogNoOutsideCancel(this, "Loading...", this.currentTask, false);
                    break;
                case 4:
                    requestParams.add("user_id", SharedPrefs.getString(this, "user_id"));
                    requestParams.add("exam_level_id", examLevelId + "");
                    // sub_id comes from selectedSubId, set by loadSubCategories or onItemClick
                    // before loadData(4) is called.
                    requestParams.add("sub_id", selectedSubId + "");
                    currentTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/api/api_init.php?api=category_&action=get_exams_level_topic", requestParams, CommonUtil.RequestType.EXAM_LEVEL_TOPIC_SERVICE, this);
                    CommonUtil.showLoadingDialogNoOutsideCancel(this, "Loading...", this.currentTask, false);
                    break;
            }
            currentTask.execute();
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "executeQuery", "no network");
            showError(NetworkStatus.networkUnavailableMessage);
        }
    }

    /**
     * Shows a two-button dialog. Retry dismisses it and repeats loadData with the stored loadType,
     * but only when the network is back; otherwise it shows a toast and keeps the dialog open.
     * Cancel dismisses it and leaves the screen.
     */
    private void showError(final String snackBarMessage) {
        CommonUtil.showCustomDialog(this, "", snackBarMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkChecker.getInstance(CategoryDetailModel.this).isNetworkAvailable()) {
                    CommonUtil.alertDialog.dismiss();
                    loadData(loadType);
                } else {
                    CommonUtil.showToast(CategoryDetailModel.this, NetworkStatus.networkUnavailableMessage);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.alertDialog.dismiss();
                onBackPressed();
            }
        }, 2, "Retry", "Cancel", 0);
    }

    @Override
    protected void initContent(final Bundle savedInstanceState) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Model", "CategoryDetailModel activity created");
        categoryName = getIntent().getStringExtra("cat_name");
        categoryId = getIntent().getStringExtra("cat_id");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Model", "CategoryDetailModel categoryName=" + categoryName + " categoryId=" + categoryId);
        scrollView = findViewById(R.id.scroll_view);
        scrollView.setVisibility(View.GONE);

        examLevelContainer = findViewById(R.id.v_exam_level);
        examLevelContainer.setVisibility(View.GONE);
        // Every section reuses one included layout, so each RecyclerView and heading is looked up
        // inside its own container instead of through the activity.
        TextView searchBarET = examLevelContainer.findViewById(R.id.tv_search_bar);
        examLevelRecycler = examLevelContainer.findViewById(R.id.recycler_view);
        searchBarET.setOnClickListener(searchClickListener);

        planPricingContainer = findViewById(R.id.v_plan_pricing);
        planPricingRecycler = planPricingContainer.findViewById(R.id.recycler_view);

        freeTestHeading = findViewById(R.id.v_free_test_heading);
        TextView freeTestHeadingTV = freeTestHeading.findViewById(R.id.tv_heading);
        freeTestHeadingTV.setText("Free Tests");
        CommonUtil.applyTypeface(this, freeTestHeadingTV, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);

        freeTestContainer = findViewById(R.id.v_free_test);
        freeTestRecycler = freeTestContainer.findViewById(R.id.recycler_view);

        featuredTestHeading = findViewById(R.id.v_featured_test_heading);
        TextView featuredTestHeadingTV = featuredTestHeading.findViewById(R.id.tv_heading);
        featuredTestHeadingTV.setText("Featured Tests");
        CommonUtil.applyTypeface(this, featuredTestHeadingTV, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);

        subCategoryContainer = findViewById(R.id.v_sub_cat_list);
        subCategoryRecycler = subCategoryContainer.findViewById(R.id.recycler_view);
        subCategoryRecycler.setBackground(ContextCompat.getDrawable(this, R.drawable.category_topic_bg_shape));

        topicContainer = findViewById(R.id.v_topic_list);
        topicRecycler = topicContainer.findViewById(R.id.recycler_view);

        bannerContainer = findViewById(R.id.v_banner);
        bannerRecycler = bannerContainer.findViewById(R.id.recycler_view);
        bannerPrevButton = bannerContainer.findViewById(R.id.btn_prev);
        bannerNextButton = bannerContainer.findViewById(R.id.btn_next);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The home item still goes through the superclass after onBackPressed, and that result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(String responseData, CommonUtil.RequestType requestType, boolean withSuccess) {
        JSONObject rootObj;
        JSONArray data;
        switch (requestType) {
            case EXAM_LEVEL_SERVICE:
                try {
                    rootObj = new JSONObject(responseData);
                    // On success the screen is built in this order: title and rating, plan prices,
                    // then exam levels. loadExamLevels in turn selects level 0, which fills free
                    // tests, sub-categories and topics from the same reply.
                    if (rootObj.getInt("success") == 1) {
                        scrollView.setVisibility(View.VISIBLE);
                        examLevelContainer.setVisibility(View.VISIBLE);

                        // rating is optional; an empty string makes showRating hide the rating
                        // view.
                        String rating = (rootObj.has("rating") ? rootObj.getString("rating") : "");
                        categoryTitleView.setText(categoryName);
                        showRating(rating);
                        CommonUtil.applyTypeface(this, categoryTitleView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
                        JSONArray plans = rootObj.getJSONArray("plans");
                        loadPlanPricing(plans);

                        loadExamLevels(rootObj);

                        CommonUtil.hideLoadingDialog();
                        loadData(2);
                    } else {
                        CommonUtil.hideLoadingDialog();
                        scrollView.setVisibility(View.GONE);
                        showError(rootObj.getString("message"));
                    }
                } catch (Exception e) {
                    CommonUtil.hideLoadingDialog();
                    showError("Something went wrong.");
                    scrollView.setVisibility(View.GONE);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "EXAM_LEVEL_SERVICE e=" + e.toString());
                }
                break;
            case FREE_TEST_SERVICE:
                // The input may be a direct reply or the free_tests string cached on an exam
                // level, so it must be a full object with success and test_list.
                try {
                    rootObj = new JSONObject(responseData);
                    if (rootObj.getInt("success") == 1) {
                        data = rootObj.getJSONArray("test_list");
                        List<CourseDetails> freeTestList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject toItem = data.getJSONObject(i);
                            CourseDetails freeTestItem = new CourseDetails();

                            // Each server key is stored in the CourseDetails field named after
                            // it, and CategoryAdapter reads them back from there.
                            freeTestItem.setTestId(toItem.getString("test_id"));
                            freeTestItem.setTestName(toItem.getString("test_name"));

                            freeTestItem.setQuestionCount(toItem.getInt("num_ques"));
                            freeTestItem.setTotalTime(toItem.getInt("total_time"));
                            freeTestItem.setDate(toItem.getString("date"));
                            freeTestItem.setTestTakenId(toItem.getString("ttaken_id"));
                            freeTestItem.setTestType(toItem.getInt("test_type"));
                            freeTestItem.setLang(toItem.getInt("lang"));
                            freeTestItem.setQuestionIds(toItem.getString("q_ids"));
                            freeTestItem.setOfflineOnline(toItem.getInt("offline_online"));
                            freeTestItem.setHandle(toItem.getInt("handle"));
                            freeTestItem.setIsHeader(toItem.getInt("is_header"));
                            freeTestItem.setMobileSiteUrl(toItem.getString("mobile_site_url"));

                            // Free tests get fixed values: locked 0, viewType 1 and an empty link,
                            // while topics derive these from their own JSON.
                            freeTestItem.setLocked(0);
                            freeTestItem.setViewType(1);
                            freeTestItem.setLink("");
                            freeTestItem.setIsChallenge(toItem.has("is_challenge") ? toItem.getInt("is_challenge") : 0);
                            freeTestList.add(freeTestItem);
                        }
                        if (freeTestList.size() > 0) {
                            freeTestHeading.setVisibility(View.VISIBLE);
                            freeTestContainer.setVisibility(View.VISIBLE);
                            // The adapter and layout manager are created once; later replies only
                            // swap the items, after clearing the recycler's child views.
                            if (freeTestAdapter == null) {
                                freeTestAdapter = new CategoryAdapter(this, freeTestList, categoryId, categoryName, true);
                                freeTestRecycler.setAdapter(freeTestAdapter);
                                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                                freeTestRecycler.setLayoutManager(linearLayoutManager);
                            } else {
                                freeTestRecycler.removeAllViews();
                                freeTestAdapter.setItems(freeTestList);
                            }
                        } else {
                            // An empty test_list or a failed reply hides both the heading and the
                            // list, so an exam level without free tests shows no empty section.
                            freeTestHeading.setVisibility(View.GONE);
                            freeTestContainer.setVisibility(View.GONE);
                        }
                    } else {
                        freeTestHeading.setVisibility(View.GONE);
                        freeTestContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "FreeTest", "e=" + e.getMessage());
                    showError("Something went wrong.");
                }
                break;
            case EXAM_SUB_LEVEL_SERVICE:
                // The loading dialog is hidden before checking the body, so an empty reply clears
                // the dialog and leaves the rest of the screen unchanged.
                CommonUtil.hideLoadingDialog();
                if (!responseData.isEmpty()) {
                    try {
                        rootObj = new JSONObject(responseData);
                        if (rootObj.getInt("success") == 1) {
                            // Overwrites the cached sub_cat and free_tests strings of the selected
                            // level, then re-runs selectExamLevel so the free-test, sub-category
                            // and topic sections rebuild from the fresh data.
                            examLevels.get(selectedExamLevelIndex).setSubCategoriesJson(rootObj.getString("sub_cat"));
                            examLevels.get(selectedExamLevelIndex).setFreeTestsJson(rootObj.getString("free_tests"));
                            selectExamLevel(selectedExamLevelIndex);
                        } else {
                            showError(rootObj.getString("message"));
                        }
                    } catch (Exception e) {
                        showError("Something went wrong.");
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "EXAM_LEVEL_SERVICE e=" + e.toString());
                    }
                }
                break;
            case EXAM_LEVEL_TOPIC_SERVICE:
                CommonUtil.hideLoadingDialog();
                if (!responseData.isEmpty()) {
                    try {
                        rootObj = new JSONObject(responseData);
                        if (rootObj.getInt("success") == 1) {
                            // displayType is stored before loadTopics because each topic's
                            // viewType is derived from it.
                            displayType = rootObj.getString("display_type");
                            loadTopics(rootObj.getString("topic_list"));
                        } else {
                            showError(rootObj.getString("message"));
                        }
                    } catch (Exception e) {
                        showError("Something went wrong.");
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "EXAM_LEVEL_TOPIC_SERVICE e=" + e.toString());
                    }
                }
                break;
            case BANNER_SERVICE:
                try {
                    rootObj = new JSONObject(responseData);
                    if (rootObj.getInt("success") == 1) {
                        // bannerContainer is used here and in the failure branches; banner click
                        // handling later reads the banners list filled in this block.
                        bannerContainer.setVisibility(View.VISIBLE);
                        data = rootObj.getJSONArray("data");
                        banners = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject toItem = data.getJSONObject(i);
                            CategoryItem category = new CategoryItem();
                            // Banner fields are kept in CategoryItem setters with different names,
                            // for example banner_type in position, months in imageUrl and price in
                            // description; onBannerClick reads them back from the same slots.
                            // Missing keys become 0 or an empty string.
                            category.setPosition(toItem.has("banner_type") ? toItem.getInt("banner_type") : 0);
                            category.setTitle(toItem.has("image") ? toItem.getString("image") : "");
                            category.setSubtitle(toItem.has("group_id") ? toItem.getString("group_id") : "");
                            category.setImageUrl(toItem.has("months") ? toItem.getString("months") : "");
                            category.setDescription(toItem.has("price") ? toItem.getString("price") : "");
                            category.setCategory(toItem.has("product_id") ? toItem.getString("product_id") : "");
                            category.setColor(toItem.has("pack_date") ? toItem.getString("pack_date") : "");
                            category.setStatus(toItem.has("name") ? toItem.getString("name") : "");
                            category.setPlaceholder(toItem.has("desc") ? toItem.getString("desc") : "");
                            category.setLabel(toItem.has("link") ? toItem.getString("link") : "");
                            category.setTag(toItem.has("title") ? toItem.getString("title") : "");
                            banners.add(category);
                        }
                        if (banners.size() > 0) {
                            bannerRecycler.setVisibility(View.VISIBLE);
                            BannerAdapter adapter = new BannerAdapter(this, banners);
                            bannerRecycler.setAdapter(adapter);
                            new EdgeSnapHelper().attachToRecyclerView(bannerRecycler);
                            bannerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                            bannerRecycler.setLayoutManager(bannerLayoutManager);
                            adapter.setClickListener(this);

                            // Next button: when the last visible position equals the item count,
                            // it scrolls to count - 1; otherwise to last visible + 1. For example,
                            // 2 with a count of 5 targets 3, and 5 targets 4.
                            bannerNextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bannerRecycler.getAdapter() != null && bannerRecycler.getLayoutManager() != null) {

                                        if (bannerLayoutManager.findLastVisibleItemPosition() == bannerRecycler.getAdapter().getItemCount()) {
                                            bannerRecycler.getLayoutManager().smoothScrollToPosition(bannerRecycler, null, bannerRecycler.getAdapter().getItemCount() - 1);
                                        } else {
                                            bannerRecycler.getLayoutManager().smoothScrollToPosition(bannerRecycler, null, bannerLayoutManager.findLastVisibleItemPosition() + 1);
                                        }

                                    }
                                }
                            });

                            // Previous button: a first visible position of 1 scrolls to 0, a
                            // negative position - 1 does nothing, and any other value scrolls to
                            // position - 1. For example, 3 targets 2, and 0 returns without scrolling.
                            bannerPrevButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bannerRecycler.getAdapter() != null && bannerRecycler.getLayoutManager() != null) {

                                        if (bannerLayoutManager.findFirstVisibleItemPosition() == 1) {
                                            bannerRecycler.getLayoutManager().smoothScrollToPosition(bannerRecycler, null, 0);
                                        } else {
                                            if (bannerLayoutManager.findFirstVisibleItemPosition() - 1 < 0) {
                                                return;

                                            } else
                                                bannerRecycler.getLayoutManager().smoothScrollToPosition(bannerRecycler, null, bannerLayoutManager.findFirstVisibleItemPosition() - 1);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        bannerContainer.setVisibility(View.GONE);
                        showError(rootObj.getString("message"));
                    }
                } catch (Exception e) {
                    showError("Something went wrong.");
                    bannerContainer.setVisibility(View.GONE);
                    // Banner parse failures are also reported with the request type, parameters
                    // and raw reply for diagnosis.
                    CommonUtil.sendCrashReport(this, requestType, requestParams, responseData, e);
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * exam_level is read as a string and parsed again as a JSON array. Each level's embedded
     * sub_cat and free_tests strings default to empty.
     */
    private void loadExamLevels(JSONObject rootObj) {
        try {
            JSONArray exam_level = new JSONArray(rootObj.getString("exam_level"));
            examLevels = new ArrayList<>();
            for (int i = 0; i < exam_level.length(); i++) {
                JSONObject toItem = exam_level.getJSONObject(i);
                SectionInfo section = new SectionInfo();

                section.setExamLevelId(toItem.getInt("exam_level_id"));
                section.setName(toItem.getString("exam_level_name"));
                section.setNameHindi(toItem.getString("exam_level_name_hindi"));
                section.setSubCategoriesJson(toItem.has("sub_cat") ? toItem.getString("sub_cat") : "");
                section.setFreeTestsJson(toItem.has("free_tests") ? toItem.getString("free_tests") : "");
                examLevels.add(section);
            }
            if (examLevels.size() > 0) {
                // With a single level the selector row is hidden, but that level is still selected
                // below, so its sub-categories and topics show without a tap.
                examLevelRecycler.setVisibility(examLevels.size() > 1 ? View.VISIBLE : View.GONE);
                // A new adapter is built for each exam-level reply, replacing any earlier one
                // along with its selection.
                examLevelAdapter = new SubCategoryAdapter(this, examLevels);
                examLevelRecycler.setAdapter(examLevelAdapter);
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                examLevelRecycler.setLayoutManager(linearLayoutManager);
                examLevelAdapter.setClickListener(this);
                selectExamLevel(0);
            } else {
                examLevelRecycler.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            showError("Something went wrong.");
            examLevelRecycler.setVisibility(View.GONE);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "setSubCat e=" + e.toString());
        }
    }

    /**
     * Parses one exam level's sub-category JSON. If it is non-empty, the first entry is
     * auto-selected and its embedded topic_list is shown. If it is empty, the featured section and
     * the topic section are hidden.
     */
    private void loadSubCategories(String responseData) {
        try {
            JSONArray topic_list = new JSONArray(responseData);
            subCategories = new ArrayList<>();
            for (int i = 0; i < topic_list.length(); i++) {
                JSONObject toItem = topic_list.getJSONObject(i);
                TopicItem section = new TopicItem();
                section.setSubId(toItem.getInt("sub_id"));
                section.setSubCatName(toItem.getString("sub_cat_name"));
                section.setSubCatId(toItem.getString("sub_cat_id"));
                section.setReferId(toItem.getInt("refer_id"));
                section.setDisplayType(toItem.getString("display_type"));
                section.setTopicList(toItem.has("topic_list") ? toItem.getString("topic_list") : "");
                subCategories.add(section);
            }
            if (subCategories.size() > 0) {
                featuredTestHeading.setVisibility(View.VISIBLE);
                subCategoryContainer.setVisibility(View.VISIBLE);
                // Reuses the adapter after the first load so the listener and layout manager are
                // set only once.
                if (subCategoryAdapter != null) {
                    subCategoryAdapter.setItems(subCategories);
                } else {
                    subCategoryAdapter = new TopicAdapter(this, subCategories);
                    subCategoryRecycler.setAdapter(subCategoryAdapter);
                    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    subCategoryRecycler.setLayoutManager(linearLayoutManager);
                    subCategoryAdapter.setClickListener(this);
                }
            } else {
                featuredTestHeading.setVisibility(View.GONE);
                subCategoryContainer.setVisibility(View.GONE);
                topicContainer.setVisibility(View.GONE);
                return;
            }
            // These fields must be set before loadTopics and before any later loadData(4), which
            // reads displayType, subCategoryId and selectedSubId.
            displayType = subCategories.get(0).getDisplayType();
            subCategoryId = subCategories.get(0).getSubCatId();
            selectedSubId = subCategories.get(0).getSubId();
            subCategoryAdapter.setSelectedIndex(0);
            loadTopics(subCategories.get(0).getTopicList());
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Something went wrong.");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "setExamLevel e=" + e.toString());
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onPlanClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Click", "onPlanPricingAction");
    }

    @Override
    public void onSubCategoryClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Click", "examLevelItemClicked");
        if (position >= 0 && examLevels != null && examLevels.size() > position && examLevelAdapter != null) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "after Click", "examLevelItemClicked");
            SectionInfo level = examLevels.get(position);
            examLevelAdapter.setSelectedIndex(position);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "after Click", "free tests=" + level.getFreeTestsJson());
            selectedExamLevelIndex = position;
            examLevelId = level.getExamLevelId();
            loadData(3);
        }
    }

    /**
     * Rebuilds the lower sections from the level's cached strings. The free-test string, if
     * non-empty, is passed back through onResponse as FREE_TEST_SERVICE, and the sub-category string
     * goes to loadSubCategories. An empty free-test string skips the free-test step and hides the free-test
     * section.
     */
    private void selectExamLevel(int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "asd", "asd0=" + position);
        // examLevelId is updated here too, so selection through the first load or a sub-level
        // reply also keeps the id used by requests and by onItemTypeClick.
        examLevelId = examLevels.get(position).getExamLevelId();
        if (!TextUtils.isEmpty(examLevels.get(position).getFreeTestsJson())) {
            onResponse(examLevels.get(position).getFreeTestsJson(), CommonUtil.RequestType.FREE_TEST_SERVICE, true);
        } else {
            freeTestHeading.setVisibility(View.GONE);
            freeTestContainer.setVisibility(View.GONE);
        }
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "asd", "asd1=" + position);
        loadSubCategories(examLevels.get(position).getSubCategoriesJson());
    }

    @Override
    public void onItemClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Click", "onTopicAction");
        if (position >= 0 && subCategories != null && subCategories.size() > position && subCategoryAdapter != null) {
            selectedTopicIndex = position;
            subCategoryId = subCategories.get(position).getSubCatId();
            selectedSubId = subCategories.get(position).getSubId();
            displayType = subCategories.get(position).getDisplayType();
            // subCategoryAdapter is already non-null from the guard above.
            if (subCategoryAdapter != null)
                subCategoryAdapter.setSelectedIndex(position);
            loadData(4);
        }
    }

    /**
     * Parses a topic array into CourseDetails. Optional keys default to 0, an empty string, or 1
     * for locked. The adapter is created once and only its items are replaced later.
     */
    private void loadTopics(String topic_list) {
        try {
            JSONArray list = new JSONArray(topic_list);
            topics = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject toItem = list.getJSONObject(i);
                CourseDetails topicItem = new CourseDetails();
                topicItem.setAttemptedTime(toItem.has("attempted_time") ? toItem.getString("attempted_time") : "");
                topicItem.setTestId(toItem.getString("test_id"));
                topicItem.setTestName(toItem.getString("test_name"));
                topicItem.setQuestionCount(toItem.getInt("num_ques"));
                topicItem.setTotalTime(toItem.getInt("total_time"));
                topicItem.setTopicId(toItem.getInt("topic_id"));
                topicItem.setAttempted(toItem.has("attempted") ? toItem.getInt("attempted") : 0);
                topicItem.setTopicName(toItem.getString("topic_name"));
                topicItem.setTestCount(toItem.has("test_count") ? toItem.getInt("test_count") : 0);
                topicItem.setVideoCount(toItem.has("video_count") ? toItem.getInt("video_count") : 0);
                topicItem.setPdfCount(toItem.has("pdf_count") ? toItem.getInt("pdf_count") : 0);
                topicItem.setTestTakenId(toItem.getString("ttaken_id"));
                topicItem.setLocked(toItem.has("locked") ? toItem.getInt("locked") : 1);
                // A display type of "m", in any case, gives viewType 1 and any other value gives 2;
                // for example "M" yields 1 and "t" yields 2.
                topicItem.setViewType(displayType.equalsIgnoreCase("m") ? 1 : 2);
                topicItem.setTestType(toItem.getInt("test_type"));
                topicItem.setDate(toItem.has("date") ? toItem.getString("date") : "");
                topicItem.setLang(toItem.getInt("lang"));
                topicItem.setQuestionIds(toItem.getString("q_ids"));
                topicItem.setHandle(toItem.getInt("handle"));
                topicItem.setIsHeader(toItem.getInt("is_header"));
                topicItem.setMobileSiteUrl(toItem.has("mobile_site_url") ? toItem.getString("mobile_site_url") : "");
                topicItem.setLink(toItem.has("link") ? toItem.getString("link") : "");
                topicItem.setIsChallenge(toItem.has("is_challenge") ? toItem.getInt("is_challenge") : 0);
                topics.add(topicItem);
            }
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "topicList s=" + topics.size());

            if (topics.size() > 0) {
                topicContainer.setVisibility(View.VISIBLE);
                if (topicAdapter != null) {
                    topicRecycler.removeAllViews();
                    topicAdapter.setItems(topics);
                } else {
                    topicAdapter = new CategoryAdapter(this, topics, categoryId, categoryName, false);
                    topicRecycler.setAdapter(topicAdapter);
                    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                    topicRecycler.setLayoutManager(linearLayoutManager);
                    topicAdapter.setItemClickListener(this);
                }
            } else {
                // An empty topic list hides the section but keeps the adapter for the next
                // non-empty load.
                topicContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Something went wrong.");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "setSubTopic e=" + e.toString());
        }
    }

    /**
     * Turns the plans array into CategoryOptions, copying each desc entry into a String array.
     * Pricing HTML is reduced to plain text: API N and above pass the legacy mode flag to
     * Html.fromHtml. The container is shown before parsing and hidden again only on a JSON error.
     */
    private void loadPlanPricing(JSONArray plans) {
        try {
            planPricingContainer.setVisibility(View.VISIBLE);
            planPrices = new ArrayList<>();
            for (int i = 0; i < plans.length(); i++) {
                JSONObject toItem = plans.getJSONObject(i);
                CategoryOptions topicItem = new CategoryOptions();
                topicItem.setName(toItem.getString("name"));
                JSONArray desc = toItem.getJSONArray("desc");
                String[] sample = new String[desc.length()];
                for (int j = 0; j < desc.length(); j++) {
                    sample[j] = desc.get(j).toString();
                }
                topicItem.setDescriptions(sample);
                topicItem.setPricing((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "" + Html.fromHtml(toItem.getString("pricing"), Html.FROM_HTML_MODE_LEGACY) : "" + Html.fromHtml(toItem.getString("pricing"))));
                planPrices.add(topicItem);
            }
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "planPriceList s=" + planPrices.size());

            // A new adapter is built on every exam-level reply; an empty plans array leaves the
            // recycler with whatever adapter it had.
            if (planPrices.size() > 0) {
                planPricingAdapter = new PlanPricingAdapter(this, planPrices);
                planPricingRecycler.setAdapter(planPricingAdapter);
                planPricingRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                planPricingAdapter.setClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Something went wrong.");
            planPricingContainer.setVisibility(View.GONE);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, logTag, "setSubTopic e=" + e.toString());
        }
    }

    @Override
    public void onItemTypeClick(int position, int type) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Click", "OnTestListItemClicked" + examLevelId);
        if (position >= 0 && topics != null && topics.size() > position && topicAdapter != null) {
            Intent categoryTab = new Intent(this, CategoryTestTab.class);
            categoryTab.putExtra("category_id", categoryId);
            categoryTab.putExtra("category_name", categoryName);
            categoryTab.putExtra("exam_level_id", examLevelId);
            categoryTab.putExtra("sub_cat_id", subCategoryId);
            categoryTab.putExtra("topic_name", topics.get(position).getTopicName());
            categoryTab.putExtra("topic_id", topics.get(position).getTopicId());
            categoryTab.putExtra("total_test", topics.get(position).getTestCount());
            categoryTab.putExtra("total_pdf", topics.get(position).getPdfCount());
            categoryTab.putExtra("total_video", topics.get(position).getVideoCount());
            categoryTab.putExtra("type", type);
            startActivity(categoryTab);
            overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
        }
    }

    @Override
    public void onBannerClick(View view, int position) {
        CategoryItem category = banners.get(position);
        Intent intent;
        switch (category.getPosition()) {
            case 1:
                ArrayList<PackItem> categoryLists = new ArrayList<>();
                PackItem categoryList = new PackItem();
                categoryList.setName(category.getStatus());
                categoryList.setPackDate(category.getColor());

                // The banner's price is stored in description as text and parsed to an int here.
                categoryList.setPrice(Integer.parseInt(category.getDescription()));
                categoryList.setProductId(category.getCategory());
                categoryList.setGroupId(category.getSubtitle());
                categoryList.setMonths(category.getImageUrl());
                categoryLists.add(categoryList);
                SharedPrefs.setString(this, "selectedPacks", new com.google.gson.Gson().toJson(categoryLists));
                break;
            case 2:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    intent = new Intent(this, WebLinkNew.class);
                    intent.putExtra("link", category.getLabel());
                    intent.putExtra("header_text", category.getTag());
                    startActivity(intent);
                } else {
                    CommonUtil.showSimpleAlert(this, "", NetworkStatus.networkUnavailableMessage);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Logs the screen event on each resume. When pendingReturn is set, it is cleared first so
        // the reload runs once. Type 4 re-fetches topics for the stored sub-category and returns;
        // any other type re-fetches sub-level data for the stored exam level. Each path checks
        // that the stored index is still valid.
        super.onResume();
        TCYClassrooms.getInstance().logItemEvent("CategoryDetailModel");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CTLA", "onResume " + pendingReturn);
        if (pendingReturn) {
            pendingReturn = false;
            if (pendingRequestType == 4) {
                if (selectedTopicIndex >= 0 && subCategories != null && subCategories.size() > selectedTopicIndex && subCategoryAdapter != null) {
                    subCategoryAdapter.setSelectedIndex(selectedTopicIndex);
                    loadData(4);
                }
                return;
            }
            if (selectedExamLevelIndex >= 0 && examLevels != null && examLevels.size() > selectedExamLevelIndex && examLevelAdapter != null) {
                examLevelAdapter.setSelectedIndex(selectedExamLevelIndex);
                loadData(3);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_home_ic) {
            Intent refresh = new Intent(CategoryDetailModel.this, B2bDashboard.class);
            refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(refresh);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * A non-empty rating is shown as a coloured star glyph, a space and the rating text, each
     * sized with the text_14 dimension. An empty or null rating hides the view.
     */
    private void showRating(String rating) {
        if (!TextUtils.isEmpty(rating)) {
            ratingView.setVisibility(View.VISIBLE);
            SpannableString spanString = new SpannableString("\u2605");
            spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_14)), 0, spanString.length(), 18);
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc600")), 0, spanString.length(), 0);

            SpannableString content = new SpannableString(rating);
            content.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_14)), 0, content.length(), 18);
            SpannableStringBuilder builder = new SpannableStringBuilder(spanString).append(" ").append(content);
            ratingView.setText(builder);
        } else {
            ratingView.setVisibility(View.GONE);
        }
    }
}
