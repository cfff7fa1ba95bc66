/*
 * Fetches the user's test history from a server page by page and shows it as a scrolling list of
 * PersonRecord items. Each item is flagged when its PDF report already exists in the user's
 * storage folder. loadHistory posts the action, user and page number through a PostRequestTask,
 * which reports back to onResponse. onResponse parses the JSON, appends the records to both
 * `items` and the adapter, and re-enables paging. The scroll listener asks for the next page once
 * the end of the list is reached, guarded by canLoadMore and totalPages. currentPage, totalPages,
 * canLoadMore and `action` are shared by these paths, and a stored `action` is needed before
 * onCreateView issues its first request.
 */
package com.symeVex.android.lspPrep.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.adapter.TestHistoryAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.customViews.DividerDecoration;
import com.symeVex.android.lspPrep.model.PersonRecord;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows the history of tests taken by the user
 */
public class TestHistoryFragment extends Fragment implements ResponseListener, View.OnClickListener {

    View rootView;
    TestHistoryAdapter adapter;
    RelativeLayout parentLayout;
    PostRequestTask historyTask;
    PersonRecord currentItem;
    RecyclerView recyclerView;
    Toolbar toolbar;
    LinearLayoutManager layoutManager;
    /**
     * Mirrors the adapter's contents. Its size decides whether an offline state shows the
     * full-screen retry icon or only a snackbar.
     */
    ArrayList<PersonRecord> items = new ArrayList<>();
    File reportFile;
    TextView emptyText;
    ImageView noNetworkIcon;
    /**
     * `action` is the last value passed to loadHistory and is reused by paging and by the retry
     * icon. storagePath is the per-user folder where downloaded reports are looked for.
     */
    String action, storagePath;
    /**
     * Despite the names, visibleCount holds the first visible position, and firstVisible holds the
     * number of attached child views.
     */
    int visibleCount = 0;
    int totalCount = 0;
    int firstVisible = 0;
    /**
     * Set to false when a page request is triggered and back to true only after a successfully
     * parsed page. This stops repeated scroll events from firing duplicate requests.
     */
    boolean canLoadMore = true; // to handle dual events
    /**
     * Page numbers start at 1. The value is overwritten by the server's current_page in
     * onResponse.
     */
    int currentPage = 1;
    /**
     * Stays 0 until the first response arrives, so the scroll listener cannot request further
     * pages before then.
     */
    int totalPages = 0;
    private String requestUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.test_history, container, false);
        toolbar = rootView.findViewById(R.id.common_header);
        toolbar.setVisibility(View.GONE);
        parentLayout = rootView.findViewById(R.id.parent);

        recyclerView = rootView.findViewById(R.id.common_list);
        layoutManager = new LinearLayoutManager(getActivity());
        emptyText = rootView.findViewById(R.id.no_itm_txt);
        noNetworkIcon = rootView.findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);

        // When the view is recreated while `items` is still retained, the list is reset to page 1
        // so the same records are not appended twice.
        if (!items.isEmpty()) {
            items.clear();
            currentPage = 1;
        }
        try {
            // storagePath must be set before any response is handled, because onResponse builds
            // report paths from it.
            storagePath = CommonUtil.getExternalFilePath(this.getActivity(), SharedPrefs.getString(this.getActivity(), "user_id"), "");
            // If `action` is still null here, equalsIgnoreCase throws inside loadHistory. The
            // exception is caught below and no request is made.
            loadHistory(getActivity(), action);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            adapter = new TestHistoryAdapter(this.getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getDrawable(this.getActivity(),
                            R.drawable.line_horizontal), false, false));

            // The scroll listener drives pagination by calling loadHistory for each further page.
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exception ", e.toString() + "");
        }
        return rootView;
    }

    /**
     * @param context Context of Activity
     * @param action  Action key sent to the server; "test_history" uses the classroom service,
     *                any other value the remedial test service
     */
    public void loadHistory(Context context, String action) {
        // Stored first so that later pages and the retry icon reuse the same action.
        this.action = action;
        // Before the view exists only the action is kept; onCreateView then loads with it.
        if (rootView == null) return;
        FormBody.Builder params = new FormBody.Builder();
        // The comparison ignores case, so "TEST_HISTORY" also selects the classroom endpoint.
        if (action.equalsIgnoreCase("test_history")) {
            requestUrl = CommonUtil.getDomain2Url(getActivity()) + "/app/classroom_b2b_services/mob_services_11.php";
        } else {
            requestUrl = CommonUtil.getDomain2Url(getActivity()) + "/app/common_services/remedial_test_services.php";
        }
        params.add("action", action);
        params.add("user_id", SharedPrefs.getString(getActivity(), "user_id"));
        // The page is sent as text, for example currentPage 3 becomes "3".
        params.add("current_page", currentPage + "");
        params.add("user_type", "" + SharedPrefs.getInt(getActivity(), "user_type"));

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "user_id", SharedPrefs.getString(getActivity(), "user_id"));
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "user_type",
                "" + SharedPrefs.getInt(getActivity(), "user_type"));
        // A new task is made for every request. Its result reaches onResponse tagged TEST_HISTORY.
        historyTask = new PostRequestTask(context, requestUrl, params, CommonUtil.RequestType.TEST_HISTORY, this);
        if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
            // Only the first page hides the whole layout while loading. Later pages keep the
            // existing list on screen.
            if (currentPage == 1) {
                parentLayout.setVisibility(View.GONE);
            }
            CommonUtil.showLoadingDialog(context, historyTask,
                    "Loading Test History....", false, false);
            historyTask.execute();
            noNetworkIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            // When offline with nothing loaded, the tappable retry icon is shown. When items are
            // already listed, they stay visible and a snackbar is shown instead.
            if (items.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            } else {
                CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
            }
        }
    }

    /**
     * @param response    Response from server
     * @param requestType from which call response is received
     * @param postStatus  the result of AsyncTask
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean postStatus) {
        // The loading dialog is hidden for every request type before the response is examined.
        CommonUtil.hideLoadingDialog();
        switch (requestType) {
            case TEST_HISTORY:
                // Restores the layout that loadHistory hid while the first page was loading.
                parentLayout.setVisibility(View.VISIBLE);
                // The response is parsed if the post succeeded or the network is available now.
                // Otherwise the offline branch below runs.
                if (postStatus || CommonUtil.isNetworkAvailable(getActivity())) {
                    if (!response.isEmpty()) {
                        try {
                            JSONObject res = new JSONObject(response);
                            // A success value of 0 replaces the list with the server's message.
                            if (res.getInt("success") == 0) {
                                emptyText.setText(res.getString("message"));
                                emptyText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                // The server's page number is trusted. A first page clears both
                                // `items` and the adapter, so a reload replaces the list instead
                                // of appending to it.
                                currentPage = res.getInt("current_page");
                                if (currentPage == 1) {
                                    items.clear();
                                    adapter.clearTests();

                                }
                                // totalPages sets the upper bound for scroll paging.
                                totalPages = res.getInt("total_pages");
                                JSONArray test = res.getJSONArray("test_history");
                                for (int i = 0; i < test.length(); i++) {
                                    JSONObject obj = test.getJSONObject(i);
                                    currentItem = new PersonRecord();
                                    currentItem.setTestName(obj.getString("test_name"));
                                    currentItem.setTestId(obj.getString("testId"));
                                    currentItem.setScore(obj.getString("score"));
                                    currentItem.setMaxScore(obj.getString("max_score"));
                                    currentItem.setTestTakenId(obj.getString("test_taken"));
                                    currentItem.setAddedDate(obj.getString("added_date"));
                                    currentItem.setCategoryId(obj.getString("category_id"));
                                    currentItem.setHandle(obj.getInt("handle"));
                                    // analysis_link defaults to "", is_header defaults to 0, and
                                    // lang is left unset when absent. Every other key is required.
                                    // A missing key throws JSONException, which stops the loop and
                                    // keeps the records already added from this page.
                                    currentItem.setAnalysisLink(obj.has("analysis_link") ? obj.getString("analysis_link") : "");
                                    currentItem.setIsHeader(obj.has("is_header") ? obj.getInt("is_header") : 0);
                                    currentItem.setCategoryName(obj.getString("category"));
                                    currentItem.setSectionCount(obj.getInt("section_count"));
                                    currentItem.setIsMock(obj.getInt("isMock"));
                                    currentItem.setTestType(obj.getString("test_type"));
                                    if (obj.has("lang")) {
                                        currentItem.setLang(obj.getInt("lang"));
                                    }

                                    // check report
                                    reportFile = new File(storagePath + "/Test-Report_" +
                                            obj.getString("test_taken") + ".pdf");
                                    if (reportFile.exists()) {
                                        // file exists
                                        currentItem.setReportDownloaded(1);
                                    } else {
                                        // not found
                                        currentItem.setReportDownloaded(0);
                                    }
                                    // Each record is added to both `items` and the adapter, so the
                                    // two stay the same length.
                                    items.add(currentItem);
                                    adapter.addTest(currentItem);
                                }
                                // Re-enables paging only after a full page has been parsed. If
                                // parsing throws, canLoadMore keeps its previous value.
                                canLoadMore = true; //pagination
                                emptyText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                                    "Test History", Log.getStackTraceString(e));
                            // JSON errors are also sent as a crash report together with the raw
                            // response. Other exceptions are only logged.
                            CommonUtil.sendCrashReportSimple(getActivity(), requestType, response, e);
                        } catch (Exception e) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                                    "Test History", Log.getStackTraceString(e));
                        }
                    } else {
                        // response is empty
                        if (currentPage == 1) {
                            emptyText.setText("Something went wrong. Please try later");
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            CommonUtil.
                                    showSnackbar(parentLayout, "Something went wrong. Please try later");
                        }

                    }
                } else {
                    // Handles the case where the post failed and the network is also unavailable
                    // now.
                    if (items.size() == 0) {
                        //nothing is loaded yet
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        noNetworkIcon.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                    }
                }
                break;
            default:
                break;
        }

    }

    //Loads the next page when the list is scrolled to its end
    RecyclerView.OnScrollListener scrollListener = new
            RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolling can trigger loading more data.
                    if (dy > 0) {
                        visibleCount = layoutManager.findFirstVisibleItemPosition();
                        totalCount = layoutManager.getItemCount();
                        firstVisible = layoutManager.getChildCount();
                        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                            // Triggers when the first visible position plus the attached child
                            // count reaches the item count. For example, position 15 plus 5
                            // children equals 20 items, so the next page is requested.
                            if (canLoadMore && (visibleCount + firstVisible) >= totalCount) {
                                // The flag is cleared even when currentPage already equals
                                // totalPages. No further request is made until onResponse sets it
                                // true again.
                                canLoadMore = false;
                                if (currentPage < totalPages) {
                                    // The page is incremented before the request, so loadHistory
                                    // sends the next page number.
                                    currentPage = currentPage + 1;
                                    loadHistory(getActivity(), action);
                                }
                            }
                        } else {
                            // While offline, every downward scroll event shows the connectivity
                            // snackbar.
                            CommonUtil.showSnackbar(parentLayout,
                                    getString(R.string.error_connectivity_details));
                        }
                    }
                }
            };

    /**
     * Sets the page that the next loadHistory sends. Setting it to 1 makes the response clear the
     * list before adding records.
     */
    public void setCurrentPage(int i) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCurrentPage", "THF current_page=" + i);
        currentPage = i;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen event each time the fragment resumes.
        TCYClassrooms.getInstance().logItemEvent("TestHistoryFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network:
                // Retries with the last action and the current page number.
                loadHistory(getActivity(), action);
                break;
        }
    }
}
