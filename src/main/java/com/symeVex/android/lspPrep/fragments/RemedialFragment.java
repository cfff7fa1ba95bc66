/*
 * Shows a category's remedial tests as a list that grows page by page, and starts the test the
 * user picks. loadRemedialOverview posts a "remedial_overall" request for the next page number.
 * onResponse routes that reply to parseOverallResponse, which appends rows to the shared items
 * list and, on the first reply, attaches the adapter, layout manager and scroll listener. The
 * scroll listener asks for further pages; hasMorePages is cleared while a request is out and set
 * again only when the server reports pages left. Tapping a test posts "remedial_generate", and
 * that reply opens a web view or the test info screen to start or resume the test.
 */
package com.symeVex.android.lspPrep.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.adapter.RemedialAdapter;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.UserProfile;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialFragment extends Fragment implements ResponseListener,
        RemedialAdapter.RemedialClickListener ,View.OnClickListener{

    /**
     * Holds every loaded page in order. The adapter is given this same list, so appending to it
     * and calling notifyDataSetChanged shows the new rows.
     */
    List<UserProfile> items = new ArrayList<>();
    TextView emptyText;
    String mainCategoryName;
    String categoryId;
    String selectedTestName;
    RecyclerView examLevelList;
    RemedialAdapter adapter;
    View rootView;
    /**
     * Cleared just before each page request and set again in parseOverallResponse only if more
     * pages remain, so scrolling triggers at most one page request at a time.
     */
    boolean hasMorePages = true;
    /**
     * Page number of the last request or reply. loadRemedialOverview pre-increments it to build
     * the request, then parseOverallResponse overwrites it with the server's current_page.
     */
    int currentPage = 0;
    UserProfile currentItem;
    int totalPages = 0;
    RelativeLayout parentLayout;
    private LinearLayoutManager layoutManager;
    ClassroomDatabase dbHelper;
    ImageView noNetworkView;
    /**
     * Set by the retry tap on the no-network image so the next load hides the list instead of
     * keeping it. It is cleared as soon as a reply is parsed.
     */
    private boolean isRetrying;

    int firstVisibleItem = 0, totalItemCount = 0,
            visibleItemCount = 0;
    // Loads the next page once the list is scrolled down to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();

                if(NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                    // True once the last row is on screen. For example, first visible 7 plus 3
                    // visible reaches 10 items; with total_pages 3 and current page 1, page 2 is
                    // requested.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount
                            && hasMorePages && totalPages>currentPage){
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"scroll=",""+currentPage+""+totalPages);
                        loadRemedialOverview(getActivity(),mainCategoryName, categoryId);
                    }
                }else {
                    CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                }
            }
        }



    };


    /**
     * Turns a "remedial_overall" reply into rows. A success of 0 shows the server's message in
     * place of the list. Otherwise the paging fields are read and each data entry becomes a
     * UserProfile appended to items.
     */
    private void parseOverallResponse(String response, CommonUtil.RequestType requestType){


        try {
            if(isRetrying) {
                isRetrying = false;
            }
            JSONObject responseObj = new JSONObject(response);
            if(responseObj.getInt("success") == 0){
                emptyText.setText(responseObj.getString("message"));
                emptyText.setVisibility(View.VISIBLE);
                examLevelList.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
            }else {
                emptyText.setVisibility(View.GONE);
                examLevelList.setVisibility(View.VISIBLE);

                currentPage = responseObj.getInt("current_page");
                totalPages = responseObj.getInt("total_pages");
                JSONArray dataArray = responseObj.getJSONArray("data");
                JSONObject dataObj;
                for(int i = 0; i < dataArray.length(); i++) {
                    dataObj = dataArray.getJSONObject(i);
                    currentItem = new UserProfile();
                    currentItem.setTestName(dataObj.getString("test_name"));
                    currentItem.setSubjectId(dataObj.getString("subject_id"));
                    currentItem.setWeakTopics(dataObj.getString("weak_topics"));
                    // total_questions, total_time and test_id are optional in each entry and
                    // default to 0, 0 and an empty string.
                    currentItem.setTotalQuestions(dataObj.has("total_questions") ? dataObj.getInt("total_questions") : 0);
                    currentItem.setTotalTime(dataObj.has("total_time") ? dataObj.getInt("total_time") : 0);
                    currentItem.setTestId(dataObj.has("test_id") ? dataObj.getString("test_id") : "");
                    items.add(currentItem);
                }
                try {
                    // Only the first reply after a view is created finds no adapter. That reply
                    // builds the adapter and layout manager; later pages only refresh the existing
                    // adapter.
                    if (examLevelList.getAdapter() == null) {
                        adapter = new RemedialAdapter(getActivity(), items, 0);
                        adapter.setOnItemClickListener(this);
                        examLevelList.setAdapter(adapter);
                        examLevelList.addOnScrollListener(scrollListener);
                        layoutManager = new LinearLayoutManager(getActivity());
                        examLevelList.setLayoutManager(layoutManager);
                    } else adapter.notifyDataSetChanged();
                }catch (Exception e){
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"remedialFragment=", e.toString());
                }
                // When the reply's page equals total_pages, hasMorePages stays false from the
                // request, so further scrolling requests nothing.
                if (totalPages > currentPage) {
                    hasMorePages = true;
                }
            }
        } catch (JSONException e) {
            // On a malformed reply the list and both placeholders end up hidden, and the raw reply
            // is sent with the crash report.
            emptyText.setVisibility(View.VISIBLE);
            examLevelList.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            CommonUtil.sendCrashReportSimple(getActivity(), requestType, response, e);
        }
        catch (Exception e){
            // Any other failure hides the same views and is only logged.
            emptyText.setVisibility(View.VISIBLE);
            examLevelList.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Excep", "="+e.toString());
            e.printStackTrace();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remedial_fragment, container, false);
        dbHelper = CommonUtil.getDatabase(getActivity());

        examLevelList = (RecyclerView) rootView.findViewById(R.id.exam_level);
        // The fragment instance can outlive its view, so rows from a previous view are dropped.
        // The new view has no adapter yet, so the next parsed reply builds one.
        items.clear();
        examLevelList.setVisibility(View.GONE);

        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
        emptyText = (TextView) rootView.findViewById(R.id.no_item);
        noNetworkView = rootView.findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        // categoryId is set only by an earlier loadRemedialOverview call, so the first page is
        // loaded here only if the host already chose a category.
        if (categoryId != null) {
            loadRemedialOverview(getActivity(), mainCategoryName, categoryId);
        }
        return rootView;
    }

    /**
     * Requests the next page of remedial tests for a category. With no context nothing changes;
     * with no view yet, only the ids are kept.
     */
    public void loadRemedialOverview(Context context, String mainCategoryName, String categoryId) {
        if(context==null){
            return;
        }
        this.mainCategoryName = mainCategoryName;
        this.categoryId = categoryId;
        // The host may ask before this page's view exists; onCreateView then loads it.
        if (rootView == null) {
            return;
        }
        if(NetworkChecker.getInstance(context).isNetworkAvailable()){
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "remedial_overall");
            params.add("user_id", SharedPrefs.getString(context, "user_id"));
            // The pre-increment picks the page to fetch. For example, 0 becomes 1 on the first
            // load, and 2 becomes 3 when scrolling on.
            params.add("current_page", ++currentPage+"");
            params.add("category_id", categoryId);
            PostRequestTask task = new PostRequestTask(context, CommonUtil.getDomain2Url(getActivity())
                    + "/app/common_services/remedial_test_services.php", params
                    , CommonUtil.RequestType.REMEDIAL_OVERALL, this);
            if(!isRetrying) {
                // A first-page load clears the old rows so the list restarts. Later pages keep the
                // list visible under the loading dialog.
                if (currentPage == 1) {
                    items.clear();
                    examLevelList.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                } else if (currentPage > 1) {
                    examLevelList.setVisibility(View.VISIBLE);
                    noNetworkView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                }
            }else {
                examLevelList.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }

            // Blocks scroll-triggered loads until this reply is parsed.
            hasMorePages = false;
            CommonUtil.showLoadingDialog(getActivity(), task, "Loading..", false, false);
            task.execute();
        }else {
            // Offline, the page number is not advanced and the no-network image is shown; tapping
            // it retries through onClick.
            CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
            noNetworkView.setVisibility(View.VISIBLE);
            examLevelList.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTestClick(View view, int pos) {
        if( items == null || pos < 0) {
            return;
        }
        if(items.size() < 1) {
            return;
        }
        selectedTestName = items.get(pos).getTestName();
        PostRequestTask task;
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "remedial_generate");
            params.add("user_id", SharedPrefs.getString(getActivity(), "user_id"));
            params.add("category_id", categoryId);
            params.add("subject_id", items.get(pos).getSubjectId());
            params.add("type", "2");
            task = new PostRequestTask(getActivity(), CommonUtil.getDomain2Url(getActivity())
                    + "/app/common_services/remedial_test_services.php", params
                    , CommonUtil.RequestType.REMEDIAL_GENERATE, this);
            CommonUtil.showLoadingOverlay(getActivity(), "Please wait...", false);
            task.execute();
        } else {
            CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean fromCache) {
        CommonUtil.hideLoadingDialog();
        if (response.isEmpty()) {
            parentLayout.setVisibility(View.VISIBLE);
            examLevelList.setVisibility(View.GONE);
            emptyText.setText("Something went wrong. Please try later");
            emptyText.setVisibility(View.VISIBLE);
        } else {
            switch (requestType) {
                case REMEDIAL_OVERALL: {
                    parseOverallResponse(response,requestType);
                }
                break;

                case REMEDIAL_GENERATE:
                    CommonUtil.hideLoadingDialog();
                    // The reply may arrive after the fragment has left its activity, and every
                    // branch below needs the activity.
                    if (getActivity() == null)
                        return;

                    if (!NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                        CommonUtil.showSnackbar(parentLayout, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }

                    try {
                        JSONObject responseData = new JSONObject(response);
                        if (responseData.getInt("success") == 0) {
                            CommonUtil.showSnackbar(parentLayout, CommonUtil.getMessageFromJson(response));

                        } else {
                            // A handle of 0 means the server supplies a page link to show in a web
                            // view; any other value opens the test info screen.
                            if (responseData.getInt("handle") == 0) {
                                Intent intent = new Intent(getActivity(), TestPlatformWebView.class);
                                intent.putExtra("link", responseData.getString("html_link"));
                                intent.putExtra("header_text", selectedTestName);
                                intent.putExtra("is_header", responseData.has("is_header") ? responseData.getInt("is_header") : 0);
                                getActivity().startActivity(intent);
                            } else {
                                // A saved resume_test row for this test and user decides between
                                // Resume and Start. sqlEscapeString quotes each value before it is
                                // joined into the where clause.
                                if (dbHelper.countRows("resume_test", "test_id like "
                                        + DatabaseUtils.sqlEscapeString(responseData.getString("test_id")) + " AND user_id = "
                                        + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefs.getString(getActivity(), "user_id")))) > 0) {
                                    String language = dbHelper.queryFirstString("resume_test",
                                            "language", "test_id like "
                                                    + DatabaseUtils.sqlEscapeString(responseData.getString("test_id")) + " AND user_id = "
                                                    + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefs.getString(getActivity(), "user_id"))));
                                    String ttakenId = dbHelper.queryFirstString("ttaken_table", "ttakenId",
                                            "test_id = " + DatabaseUtils.sqlEscapeString(responseData.getString("test_id")) + " AND user_id = "
                                                    + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefs.getString(getActivity(), "user_id"))));
                                    SharedPrefs.setString(getActivity(), "main_cat_id", categoryId);
                                    Intent i = new Intent(getActivity(), TestInfo.class);
                                    i.putExtra("main_cat_id", categoryId);
                                    i.putExtra("main_cat_name", mainCategoryName);
                                    i.putExtra("ttakenId", ttakenId);
                                    i.putExtra("btn", "Resume");
                                    i.putExtra("testattempted", "");
                                    // True only when the saved language is "english" in any letter
                                    // case.
                                    i.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                                    i.putExtra("test_id", responseData.getString("test_id"));
                                    i.putExtra("boolFlag", true);
                                    i.putExtra("no_entry_in_database", false);
                                    i.putExtra("test_name", selectedTestName);
                                    i.putExtra("isMock", responseData.getInt("isMock"));
                                    i.putExtra("lang", responseData.getInt("lang"));
                                    // Formats today as the English month abbreviation, day and
                                    // year, following the pattern.
                                    String date = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date());
                                    i.putExtra("date", date);
                                    getActivity().startActivity(i);
                                } else {
                                    // Without a saved attempt, the server's ttaken_id is passed
                                    // and fewer extras are set than for Resume.
                                    SharedPrefs.setString(getActivity(), "main_cat_id", categoryId);
                                    Intent i = new Intent(getActivity(), TestInfo.class);
                                    i.putExtra("btn", "Start");
                                    i.putExtra("test_id", responseData.getString("test_id"));
                                    i.putExtra("isMock", responseData.getInt("isMock"));
                                    i.putExtra("lang", responseData.getInt("lang"));
                                    i.putExtra("ttakenId", responseData.getString("ttaken_id"));
                                    i.putExtra("test_name", selectedTestName);
                                    i.putExtra("main_cat_id", categoryId);
                                    getActivity().startActivity(i);
                                }
                            }

                            // Set after every reply with a non-zero success, whichever screen was
                            // opened.
                            NetworkStatus.checkingNetwork = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
    /**
     * Lets the host set the page counter before the next load; the next request then sends this
     * value plus one.
     */
    public void setCurrentPage(int page) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"getCurrentPage","onRestart current_page="+page);
        currentPage = page;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any loading dialog still showing when the fragment leaves the foreground.
        CommonUtil.hideLoadingDialog();
    }

    @Override
    public void onWeakTopicsToggle(View view, int pos) {
        if(layoutManager == null) {
            return;
        }
        if(items == null) {
            return;
        }
        if(items.size() > 0) {
            if(pos > 1) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an item event naming this fragment through the TCYClassrooms instance each time the
        // fragment resumes.
        TCYClassrooms.getInstance().logItemEvent("RemedialFragment");
    }

    @Override
    public void onClick(View view) {
        // Stepping currentPage back by one makes the pre-increment in loadRemedialOverview re-send
        // the same page number. For example, 2 becomes 1 and page 2 is requested again; at 0 it
        // stays 0 and page 1 is requested.
        if (view.getId() == noNetworkView.getId()){
            if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                if (currentPage > 0)
                    currentPage = currentPage - 1;
                isRetrying = true;
                loadRemedialOverview(getActivity(), mainCategoryName, categoryId);
            } else {
                CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
            }
        }
    }
}
