/*
 * Shows a vertical list of tests for a category, loaded from the same endpoint the PDF list uses
 * but with feature type "0". loadTestList posts the argument ids and the stored user id.
 * onResponse parses the "test_list" array into CourseDetails objects kept in testItems and fills a
 * CategoryAdapter built with this fragment and the category id and name. The retry button and the
 * reloadOnResume flag both lead back to loadTestList, and showState switches between the list, a
 * message and the retry layer. The views set in onCreateView must exist before any reply or load
 * call reaches showState.
 */
package com.symeVex.android.lspPrep.new_category_design.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.new_category_design.adapter.CategoryAdapter;
import com.symeVex.android.lspPrep.new_category_design.model.CourseDetails;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestListFragment extends Fragment implements ResponseListener, View.OnClickListener {

    /**
     * Built by the first non-empty reply while attached, then reused with new items on later
     * replies.
     */
    private CategoryAdapter adapter;
    private RecyclerView recyclerView;
    private View networkLayer;
    private TextView tryAgainButton, errorText;
    private ArrayList<CourseDetails> testItems;
    private String tag = TestListFragment.class.getSimpleName();
    /**
     * When other code sets this to true, the next onResume clears it and runs loadTestList once.
     */
    public boolean reloadOnResume = false;


    public TestListFragment() {

    }

    /**
     * Gives 0 when arguments are absent or lack the key, so a missing id is posted as "0".
     */
    private int getIntArgument(String key) {
        return (getArguments() != null && getArguments().containsKey(key)) ? getArguments().getInt(key) : 0;
    }

    /**
     * Gives an empty string in the same cases. This value goes into the form body and the adapter.
     */
    private String getStringArgument(String key) {
        return (getArguments() != null && getArguments().containsKey(key)) ? getArguments().getString(key) : "";
    }

    // 1 = list, 2 = no records, 3 = no network, 4 = error
    private void showState(int i) {
        // Cases 1, 2 and 4 fall through to hiding the retry layer. Case 3 returns early to keep it
        // shown. Unknown values change nothing.
        switch (i) {
            case 1:
                recyclerView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                break;
            case 2:
                recyclerView.setVisibility(View.GONE);
                errorText.setText("No record found.");
                errorText.setVisibility(View.VISIBLE);
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                return;
            case 4:
                recyclerView.setVisibility(View.GONE);
                errorText.setText("Something went wrong.");
                errorText.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        networkLayer.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.category_test_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        // Single vertical column, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        errorText = v.findViewById(R.id.tv_error);
        networkLayer = v.findViewById(R.id.v_network_layer);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResponse(String serviceResponse, CommonUtil.RequestType requestType, boolean parseError) {
        // Hidden first so the dialog closes on every outcome, including empty or broken replies.
        CommonUtil.hideLoadingDialog();
        // An empty reply goes straight to the error state (4). requestType and parseError are
        // ignored.
        if (!serviceResponse.isEmpty()) {
            try {
                CourseDetails item0;
                JSONObject jsonObject = new JSONObject(serviceResponse);
                JSONObject jsonObject1;
                JSONArray jsonArray0;
                // A "success" other than 1 shows "No record found." (state 2). A missing "success"
                // key throws and ends in state 4.
                if (jsonObject.getInt("success") == 1) {
                    jsonArray0 = jsonObject.getJSONArray("test_list");
                    testItems = new ArrayList<>();
                    // Keys read with getString or getInt are required, and one missing key in any
                    // entry sends the whole reply to the error state. Only attempted_time, locked,
                    // link and is_challenge are optional.
                    for (int i = 0; i < jsonArray0.length(); i++) {
                        jsonObject1 = jsonArray0.getJSONObject(i);
                        item0 = new CourseDetails();
                        item0.setAttemptedTime(jsonObject1.has("attempted_time") ? jsonObject1.getString("attempted_time") : "");
                        item0.setTestId(jsonObject1.getString("test_id"));
                        item0.setTestName(jsonObject1.getString("test_name"));
                        item0.setQuestionCount(jsonObject1.getInt("num_ques"));
                        item0.setTotalTime(jsonObject1.getInt("total_time"));
                        item0.setTestTakenId(jsonObject1.getString("ttaken_id"));
                        // A missing "locked" defaults to 1, while a missing "is_challenge"
                        // defaults to 0 and missing strings default to "".
                        item0.setLocked(jsonObject1.has("locked") ? jsonObject1.getInt("locked") : 1);
                        // viewType is always 1 for items built here.
                        item0.setViewType(1);
                        item0.setTestType(jsonObject1.getInt("test_type"));
                        item0.setDate(jsonObject1.getString("date"));
                        item0.setLang(jsonObject1.getInt("lang"));
                        item0.setQuestionIds(jsonObject1.getString("q_ids"));
                        item0.setHandle(jsonObject1.getInt("handle"));
                        item0.setIsHeader(jsonObject1.getInt("is_header"));
                        item0.setMobileSiteUrl(jsonObject1.getString("mobile_site_url"));
                        item0.setLink(jsonObject1.has("link") ? jsonObject1.getString("link") : "");
                        item0.setIsChallenge(jsonObject1.has("is_challenge") ? jsonObject1.getInt("is_challenge") : 0);
                        testItems.add(item0);
                    }
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, tag, "subTopicList s=" + testItems.size());
                    // A successful reply with an empty array also shows state 2.
                    if (testItems.size() > 0) {
                        showState(1);
                        if (adapter != null) {
                            // Existing child views are removed before the reused adapter gets the
                            // new items.
                            recyclerView.removeAllViews();
                            adapter.setItems(testItems);
                        } else {
                            if (getActivity() != null) {
                                // Built only while attached. The category id and name come from
                                // the arguments and are empty strings when absent.
                                adapter = new CategoryAdapter(this, getActivity(),
                                        testItems, getStringArgument("category_id"),
                                        getStringArgument("category_name"), false);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                        return;
                    }
                }
                showState(2);
                return;
            } catch (Exception e) {
                // The exception is only logged, so execution continues to the error state.
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, tag, "e=" + e.toString());
            }
        }
        showState(4);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CTLA", "onResume " + reloadOnResume);
        NetworkChecker.getInstance(getContext()).isNetworkAvailable();
        // The flag is cleared before loading, so each time it is set causes one reload.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadTestList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs the visibility change; loading is not triggered here.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CTLA", "setUserVisibleHint=" + isVisibleToUser);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // When offline, a toast is shown and the retry layer stays up.
            case R.id.try_again:
                if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable())
                    loadTestList();
                else
                    CommonUtil.showToast(getActivity(), NetworkStatus.networkUnavailableMessage);
                break;
        }
    }

    /**
     * Posts the list request when online and otherwise shows the no-network state (3). The reply
     * is tagged TEST_LIST_SERVICE and returns to onResponse.
     */
    public void loadTestList() {
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("category_id", getStringArgument("category_id"));
            params.add("user_id", SharedPrefs.getString(getActivity(), "user_id"));
            params.add("exam_level_id", getIntArgument("exam_level_id") + "");
            params.add("sub_cat_id", getStringArgument("sub_cat_id"));
            params.add("topic_id", getIntArgument("topic_id") + "");
            params.add("feature_type", "0");

            PostRequestTask postRequestTask2 = new PostRequestTask(getActivity(),
                    CommonUtil.getDomain1Url(getActivity()) + "/api/api_init.php?api=category_&action=test_list",
                    params, CommonUtil.RequestType.TEST_LIST_SERVICE, TestListFragment.this);
            // The task is handed to the dialog before it runs; onResponse hides the dialog.
            CommonUtil.showLoadingDialogNoOutsideCancel(getActivity(), "Please wait...", postRequestTask2, false);
            postRequestTask2.execute();
        } else {
            showState(3);
        }
    }
}
