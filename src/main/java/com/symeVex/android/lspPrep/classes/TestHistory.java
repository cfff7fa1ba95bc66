/*
 * Shows the user's past tests as a paged list, with a filter dialog that narrows it by category,
 * sub-category, test type and date range. loadTestHistory posts the current filter fields and page
 * number, and onResponse parses each page into PersonRecord rows. When page 1 arrives, onResponse
 * clears testItems and the adapter; later pages are appended to both. A scroll listener asks for
 * the next page when the last row comes into view, gated by canLoadMore, which onResponse reopens
 * after each parsed page. The course list is fetched when the filter menu item is first used and
 * kept in a static string for later openings; the filter dialog's spinners and buttons report back
 * through onItemSelected and onClick.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for network responses, view clicks and spinner selections, so each
 * callback branches on a request type or a view id. Filter choices live in fields, so they outlast
 * a single opening of the filter dialog.
 */
public class TestHistory extends AppCompatActivity implements ResponseListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Holds the same rows that are handed to the adapter. Its size decides whether an offline
     * state shows the full-screen no-network image (no rows yet) or only a snackbar over rows
     * already loaded.
     */
    ArrayList<PersonRecord> testItems = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Read from the layout manager on each downward scroll to tell whether the last row is on
     * screen.
     */
    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;
    /**
     * Cleared just before a next-page check and set back to true only after a page parses
     * successfully, so repeated scroll events cannot queue a second request. Once the last page is
     * reached it stays false until a later response succeeds, such as after applying a filter.
     */
    boolean canLoadMore = true;
    RecyclerView.OnScrollListener scrollListener;
    PostRequestTask historyTask;
    /**
     * currentPage is 1-based and is overwritten by the server's current_page value. totalPages
     * starts at 0, so no next page is requested before the first response sets it.
     */
    int currentPage = 1, totalPages = 0;
    TestHistoryAdapter historyAdapter;
    LinearLayoutManager layoutManager;
    PersonRecord currentItem;
    TextView noItemText, titleView;
    File reportFile;
    String reportDirectory;
    Toolbar toolbar;
    ImageView noNetworkImage;

    Button allButton, normalButton, generatedButton, remedialButton, challengeButton, cancelButton, applyButton;
    TextView fromDateView, toDateView;
    Spinner categorySpinner, subCategorySpinner;
    String[] courseNames, courseIds, courseDetails, subCourseNames, subCourseIds;
    DatePicker datePicker;
    AlertDialog filterDialog, datePickerDialog;
    RelativeLayout parentLayout;
    /**
     * Spinner indices remembered between openings of the filter dialog, so restoreFilterSelection
     * can put the spinners back where they were.
     */
    int categoryPosition = 0, subCategoryPosition = 0;
    /**
     * Sent as-is in every history request. An empty string is sent when nothing has been chosen,
     * and dates use the yyyy-MM-dd form built in showDateDialog.
     */
    String categoryId = "", subCategoryId = "", toDate = "", fromDate = "";
    /**
     * Set by the filter buttons in onClick: 0 all, 1 normal, 2 remedial, 3 generated, 4 challenge.
     * It is sent as test_type.
     */
    int testType = 0;
    String courseDetail;

    /**
     * Static, so it is shared by every instance of this activity in the process. It holds the last
     * successful course response, which lets the filter open without a new request, and it is
     * emptied whenever parsing that response fails.
     */
    public static String cachedCoursesJson = "";

    public TestHistory() {
        // Built in the constructor, but it reads layoutManager only when a scroll happens, by
        // which time onCreate has assigned it.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger loading.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();
                    if (NetworkChecker.getInstance(TestHistory.this).isNetworkAvailable()) {
                        // Fires when the visible rows reach the end. For example, first visible 15
                        // plus 6 visible gives 21, which is at least 20 total, so the next page is
                        // requested.
                        if (canLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                            canLoadMore = false;
                            // The gate is cleared even when no request is made, so on the last
                            // page further scrolls do nothing.
                            if (currentPage < totalPages) {
                                currentPage++;
                                loadTestHistory();
                            }
                        }
                    } else {
                        // While offline, each downward scroll shows a connectivity snackbar
                        // instead of loading.
                        CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                    }

                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history);
        toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        // The inflated header replaces the action bar title, which is hidden just below.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(headerView);

        titleView = (TextView) headerView.findViewById(R.id.name);
        titleView.setText("Test History");
        // The header text gets the same typeface helper the app uses elsewhere.
        CommonUtil.applyTypeface(this, titleView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        recyclerView = (RecyclerView) findViewById(R.id.common_list);
        layoutManager = new LinearLayoutManager(this);
        noItemText = (TextView) findViewById(R.id.no_itm_txt);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        try {
            // The report directory must be known before any response is parsed, because onResponse
            // builds each row's report file path from it.
            reportDirectory = CommonUtil.getExternalFilePath(TestHistory.this, SharedPrefs.getString(TestHistory.this, "user_id"), "");
            // Starts the first page. onResponse writes to historyAdapter, which is assigned
            // further down in this method.
            loadTestHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

         /*Adding divider to recyclerview*/
        try {
            // The adapter, layout manager, divider, scroll listener and visibility are set in one
            // block; an exception in any step is logged and the rest of the block is skipped.
            historyAdapter = new TestHistoryAdapter(TestHistory.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(TestHistory.this, R.drawable.line_horizontal), false, false));
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(historyAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exception ", "" + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies action_filter, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_filter, menu);
        return true;
    }


    @Override
    public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
        // Both filter spinners share this listener, so the spinner's id decides which arrays the
        // position indexes.
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.category) {
            // The position indexes courseIds and courseDetails, which are filled in the same order
            // as the courseNames shown in the spinner.
            categoryId = courseIds[position];
            courseDetail = courseDetails[position];
            // Picking a different course drops the sub-category choice. Selecting the same index
            // again, as restoreFilterSelection does, keeps the saved sub-category.
            if (categoryPosition != position) {
                subCategoryPosition = 0;
                subCategoryId = "";
            }
            categoryPosition = position;

            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onItemSelected1", "selected_cat_id=" + categoryId + " course_det=" + courseDetail);
            // The sub-category spinner is enabled only for entries other than the first.
            subCategorySpinner.setEnabled(position != 0);

            // Rebuilds the sub-category list from the JSON array text stored for this course.
            handleSubCategoriesResponse(courseDetail);

        } else if (spinner.getId() == R.id.category2) {
            subCategoryId = subCourseIds[position];
            subCategoryPosition = position;
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onItemSelected2", "selected_sub_cat_id=" + subCategoryId + " selected_sub_cat_pos=" + subCategoryPosition);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The filter dialog is built only once the course list is available, either from the cache
        // or from a fresh request.
        if (id == R.id.action_filter) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "click", "click");
            loadCategories();

        } else if (id == android.R.id.home) {
            // The home arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean isError) {
        // The loading dialog is hidden for every request type before branching.
        CommonUtil.hideLoadingDialog();
        switch (requestType) {
            case OPEN_TESTS:
                CommonUtil.hideLoadingDialog();
                handleCoursesResponse(response, CommonUtil.RequestType.OPEN_TESTS);
                break;

            case TEST_HISTORY:
                parentLayout.setVisibility(View.VISIBLE);
                // Rows are parsed when the task reports an error flag or the device is online;
                // otherwise the offline state is shown.
                if (isError || CommonUtil.isNetworkAvailable(TestHistory.this)) {
                    if (!response.isEmpty()) {
                        try {
                            JSONObject result = new JSONObject(response);

                            int success = result.getInt("success");
                            // A success value of 0 puts the server's message in place of the list.
                            if (success == 0) {
                                String message = result.getString("message");
                                noItemText.setText(message);
                                noItemText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noItemText.setVisibility(View.GONE);
                                noNetworkImage.setVisibility(View.GONE);
                                parentLayout.setVisibility(View.VISIBLE);

                                // Page 1 replaces the list instead of appending to it, which is
                                // how a newly applied filter shows only matching rows.
                                currentPage = result.getInt("current_page");
                                if (currentPage == 1) {
                                    testItems.clear();
                                    historyAdapter.clearTests();
                                }

                                // totalPages is taken from every page, so the scroll listener
                                // always compares against the server's latest count.
                                totalPages = result.getInt("total_pages");
                                JSONArray jarray = result.getJSONArray("test_history");
                                for (int index = 0; index < jarray.length(); index++) {
                                    JSONObject jsonObject = jarray.getJSONObject(index);
                                    currentItem = new PersonRecord();
                                    currentItem.setTestName(jsonObject.getString("test_name"));
                                    currentItem.setTestId(jsonObject.getString("testId"));
                                    currentItem.setScore(jsonObject.getString("score"));
                                    currentItem.setMaxScore(jsonObject.getString("max_score"));
                                    currentItem.setTestTakenId(jsonObject.getString("test_taken"));
                                    currentItem.setAddedDate(jsonObject.getString("added_date"));
                                    currentItem.setCategoryId(jsonObject.getString("category_id"));
                                    currentItem.setHandle(jsonObject.getInt("handle"));
                                    currentItem.setCategoryName(jsonObject.getString("category"));
                                    currentItem.setSectionCount(jsonObject.getInt("section_count"));
                                    currentItem.setIsMock(jsonObject.getInt("isMock"));
                                    currentItem.setTestType(jsonObject.getString("test_type"));
                                    // analysis_link and is_header are optional; missing keys
                                    // become "" and 0.
                                    currentItem.setAnalysisLink(jsonObject.has("analysis_link") ? jsonObject.getString("analysis_link") : "");
                                    currentItem.setIsHeader(jsonObject.has("is_header") ? jsonObject.getInt("is_header") : 0);
                                    // lang is set only when the key exists; otherwise PersonRecord
                                    // keeps its own default.
                                    if (jsonObject.has("lang")) {
                                        currentItem.setLang(jsonObject.getInt("lang"));
                                    }
                                    // A report counts as downloaded when a file named from the
                                    // test_taken id exists in reportDirectory. For example, id 42
                                    // gives Test-Report_42.pdf.
                                    reportFile = new File(reportDirectory + "/" + "Test-Report_" + jsonObject.getString("test_taken") + ".pdf");
                                    if (reportFile.exists()) {
                                        currentItem.setReportDownloaded(1);
                                    } else {
                                        currentItem.setReportDownloaded(0);
                                    }
                                    testItems.add(currentItem);
                                    historyAdapter.addTest(currentItem);
                                }
                                // Reopens the gate so the next scroll to the bottom can fetch the
                                // following page.
                                canLoadMore = true;
                                noItemText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Test History", Log.getStackTraceString(e));
                            CommonUtil.sendCrashReportSimple(TestHistory.this, requestType, response, e);
                        } catch (Exception e) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Test History", Log.getStackTraceString(e));
                        }
                    } else {
                        // For an empty body, page 1 gets a full-screen message, while later pages
                        // keep their loaded rows and only show a snackbar.
                        if (currentPage == 1) {
                            noItemText.setText("Something went wrong. Please try later");
                            noItemText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                        }
                    }
                } else {
                    // With no rows yet, the no-network image is shown and doubles as a retry
                    // button (see onClick).
                    if (testItems.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closing this dialog also finishes the activity, so a failed course load leaves the screen.
     */
    public void showMessageDialog(String title, String message) {
        CommonUtil.showCustomDialog(this, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.dismissAlertDialog();
                finish();
            }
        }, null, 0, "", "", 0);
    }

    /**
     * Fills the category spinner with courseNames. The listener is set before the adapter, so the
     * first selection the spinner reports reaches onItemSelected.
     */
    private void populateCategorySpinner() {
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, courseNames);
        categoryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        //Setting the ArrayAdapter data on the Spinner
        categorySpinner.setOnItemSelectedListener(this);
        categorySpinner.setAdapter(categoryAdapter);
    }


    /**
     * todate chooses which field receives the picked date: true writes toDate, false writes
     * fromDate.
     */
    @SuppressLint("NewApi")
    public void showDateDialog(final boolean todate) {
        datePicker = new DatePicker(this);
        datePickerDialog = new AlertDialog.Builder(this).create();
        datePickerDialog.setView(datePicker);

        // The picker range runs from a fixed earliest date up to today, and these limits are
        // applied only on API levels that have these DatePicker methods.
        if (CommonUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMinDate(CommonUtil.parseDateToMillis("2005-01-01"));
            datePicker.setMaxDate(CommonUtil.getTodayMillis());
        }

        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The month from DatePicker is 0-based, hence the +1. Single digits are
                // zero-padded, so month index 2 and day 5 become "03" and "05" in a yyyy-MM-dd
                // string.
                String month1 = (datePicker.getMonth() + 1) + "";
                String day1 = datePicker.getDayOfMonth() + "";
                if (month1.length() != 2)
                    month1 = "0" + month1;
                if (day1.length() != 2)
                    day1 = "0" + day1;
                String date = datePicker.getYear() + "-" + month1 + "-" + day1;

                dialog.dismiss();
                // A date after today is rejected with an alert, and the stored date and its text
                // view keep their old values.
                if (CommonUtil.parseDateToMillis(date) > CommonUtil.getTodayMillis()) {
                    CommonUtil.showSimpleAlert(TestHistory.this, "", "Please select a date less than or equal to " + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(CommonUtil.getTodayMillis())));
                    return;
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Date dialog", date);
                    if (todate) {
                        toDate = date;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "todate", "date= " + toDate);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Date date_day = null;
                        try {
                            date_day = simpleDateFormat.parse(toDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The day of week is computed only for the log line below.
                        Calendar c = Calendar.getInstance();
                        c.setTime(date_day);
                        int day_of_week = c.get(Calendar.DAY_OF_WEEK);
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "day of week", "day = " + day_of_week + " day = " + getDayName(day_of_week));

                        // Shows the accepted end date in the filter dialog.
                        toDateView.setText(toDate);
                    } else {
                        fromDate = date;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "fromdate", "date= " + fromDate);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Date date_day = null;
                        try {
                            date_day = simpleDateFormat.parse(fromDate);
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "date", "date= " + date_day);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar c = Calendar.getInstance();
                        c.setTime(date_day);
                        int day_of_week = c.get(Calendar.DAY_OF_WEEK);
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "day of week", "day = " + day_of_week + " day = " + getDayName(day_of_week));
                        // Shows the accepted start date in the filter dialog.
                        fromDateView.setText(fromDate);
                    }
                }
            }
        });
        datePickerDialog.show();
    }

    /**
     * Handles the no-network retry image and every control of the filter dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network:
                if (NetworkChecker.getInstance(TestHistory.this).isNetworkAvailable()) {
                    // Tapping the no-network image retries the current page when a connection is
                    // available.
                    loadTestHistory();
                } else {
                    CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                }
                break;
            case R.id.from_date:
                showDateDialog(false);
                break;
            case R.id.to_date:
                showDateDialog(true);
                break;
            // Each type button first restyles all five buttons as unselected, then highlights
            // itself and stores its type code, so only the last-tapped one looks selected.
            case R.id.all:
                resetFilterButtons();
                testType = 0;
                allButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                allButton.setTextColor(Color.WHITE);
                break;
            case R.id.normal:
                resetFilterButtons();
                testType = 1;
                normalButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normalButton.setTextColor(Color.WHITE);
                break;
            case R.id.remedial:
                resetFilterButtons();
                testType = 2;
                remedialButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                remedialButton.setTextColor(Color.WHITE);
                break;
            case R.id.generated:
                resetFilterButtons();
                testType = 3;
                generatedButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                generatedButton.setTextColor(Color.WHITE);
                break;
            case R.id.challenge_zone:
                resetFilterButtons();
                testType = 4;
                challengeButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                challengeButton.setTextColor(Color.WHITE);
                break;
            case R.id.apply:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "dates", "from= " + fromDate + " to= " + toDate);
                // Both dates or neither must be chosen; a single date shows a toast and the dialog
                // stays open.
                if (!fromDate.equals("") && toDate.equals("")) {
                    CommonUtil.showToast(TestHistory.this, "Please select End date");
                } else if (fromDate.equals("") && !toDate.equals("")) {
                    CommonUtil.showToast(TestHistory.this, "Please select Start date");
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "test_type", "testtype= " + testType + " id= " + categoryId);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "from_date", "l= " + fromDate.length());
                    // When both dates are empty, parsing throws, both objects stay null, and the
                    // order check is skipped, so the request goes ahead without a date range.
                    Date fromDateObj = null, toDateObj = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        fromDateObj = sdf.parse(fromDate);
                        toDateObj = sdf.parse(toDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // compareTo returns a positive value when the start date falls after the end
                    // date, and such a range is refused.
                    if (fromDateObj != null && toDateObj != null && fromDateObj.compareTo(toDateObj) > 0) {
                        CommonUtil.showToast(TestHistory.this, "Can't select End date less than Start date.");
                    } else {
                        if (filterDialog != null && filterDialog.isShowing()) {
                            filterDialog.dismiss();
                        }
                        // Going back to page 1 makes onResponse clear the list before adding the
                        // filtered rows.
                        currentPage = 1;
                        loadTestHistory();
                    }
                }
                break;
            case R.id.cancel:
                // Cancel restyles the buttons to show "all" and closes the dialog; testType, the
                // dates and the spinner choices keep their current values.
                resetFilterButtons();
                allButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                allButton.setTextColor(Color.WHITE);
                if (filterDialog != null && filterDialog.isShowing()) {
                    filterDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the cached course JSON when present, which skips both the request and the loading
     * dialog.
     */
    public void loadCategories() {
        if(!TextUtils.isEmpty(cachedCoursesJson)){
            handleCoursesResponse(cachedCoursesJson, CommonUtil.RequestType.OPEN_TESTS);
        }else {
            boolean network = NetworkChecker.getInstance(TestHistory.this).isNetworkAvailable();
            if (network) {
                FormBody.Builder params = new FormBody.Builder();
                params.add("action", "get_test_categories");
                // Asks the server to include sub-categories, which each course returns in its
                // course_detail array.
                params.add("show_sub_cat", "1");
                params.add("client_id", SharedPrefs.getString(TestHistory.this, "client_id"));
                params.add("user_id", SharedPrefs.getString(TestHistory.this, "user_id"));

                String postURL = CommonUtil.getDomain2Url(TestHistory.this) + "/app/classroom_b2b_services/mob_services_11.php";
                // The response comes back to onResponse tagged OPEN_TESTS, which hands it to
                // handleCoursesResponse.
                PostRequestTask task = new PostRequestTask(this, postURL, params, CommonUtil.RequestType.OPEN_TESTS, TestHistory.this);
                CommonUtil.showLoadingDialog(TestHistory.this, task, "Loading..", false, false);
                task.execute();
            } else {
                CommonUtil.showSnackbar(parentLayout, "Please check your internet connection.");
            }
        }
    }

    /**
     * Builds the request from the current filter fields and page number, so every page, including
     * those triggered by scrolling, uses the filter values stored at that moment.
     */
    public void loadTestHistory() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "test_history");
        params.add("user_id", SharedPrefs.getString(TestHistory.this, "user_id"));
        params.add("current_page", currentPage + "");
        params.add("user_type", SharedPrefs.getInt(TestHistory.this, "user_type") + "");
        params.add("category_id", categoryId);
        params.add("sub_cat_id", subCategoryId);
        params.add("test_type", testType + "");
        params.add("from_date", fromDate);
        params.add("to_date", toDate);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "user_id", SharedPrefs.getString(TestHistory.this, "user_id"));
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "user_type", SharedPrefs.getInt(TestHistory.this, "user_type") + "");

        String postURL = CommonUtil.getDomain2Url(TestHistory.this) + "/app/classroom_b2b_services/mob_services_11.php";
        // The task is created before the network check, but it is executed only when online.
        historyTask = new PostRequestTask(this, postURL, params, CommonUtil.RequestType.TEST_HISTORY, TestHistory.this);
        boolean network = NetworkChecker.getInstance(TestHistory.this).isNetworkAvailable();
        // The content is hidden for page 1 so old rows or stale messages are not shown under the
        // loading dialog. It is shown again in onResponse.
        if (network) {
            // The content is hidden for page 1 so old rows or stale messages are not shown under
            // the loading dialog. It is shown again in onResponse.
            if (currentPage == 1) {
                parentLayout.setVisibility(View.GONE);
            }
            CommonUtil.showLoadingDialog(TestHistory.this, historyTask, "Loading Test History....", false, false);
            historyTask.execute();
            // Hides both placeholders once a request is under way.
            noNetworkImage.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
        } else {
            // Offline with no rows shows the retry image; offline with rows keeps them visible and
            // only shows a snackbar.
            if (testItems.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            } else {
                CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
            }
        }
    }

    /**
     * On success, caches the raw response for later filter openings and fills three parallel
     * arrays indexed the same way. Any other success value shows the server's message in a dialog
     * that closes the activity.
     */
    private void handleCoursesResponse(String response, CommonUtil.RequestType requestType) {
        try {
            JSONObject jsnObject = new JSONObject(response);
            if (jsnObject.getInt("success") == 1) {
                cachedCoursesJson = response;
                JSONArray courseArray = jsnObject.getJSONArray("courses");
                courseNames = new String[courseArray.length()];
                courseIds = new String[courseArray.length()];
                courseDetails = new String[courseArray.length()];
                for (int i = 0; i < courseArray.length(); i++) {
                    JSONObject courseObject = courseArray.getJSONObject(i);
                    courseIds[i] = courseObject.getString("course_id");
                    courseNames[i] = courseObject.getString("course_name");
                    // The sub-category array is kept as JSON text and parsed again each time its
                    // course is selected.
                    courseDetails[i] = courseObject.getJSONArray("course_detail").toString();
                }
                // The dialog must be created first because it assigns the spinner, button and date
                // view fields that populating and restoring then use.
                showFilterDialog();
                populateCategorySpinner();
                restoreFilterSelection();
            } else {
                String msg = jsnObject.getString("message");
                showMessageDialog("", msg);
            }
        } catch (JSONException e) {
            // Clearing the cache makes the next filter tap request the course list again instead
            // of reusing a response that failed to parse.
            cachedCoursesJson = "";
            e.printStackTrace();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "err", "e=" + e);
            showMessageDialog("", "Something went wrong. Please try later");
            CommonUtil.sendCrashReportSimple(TestHistory.this, requestType, response, e);
        } catch (Exception e) {
            cachedCoursesJson = "";
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "err", "e=" + e);
            showMessageDialog("", "Something went wrong. Please try later");
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the saved filter to the freshly built dialog views. A saved type is restored by
     * performClick, which runs onClick to restyle the buttons and store the same type code again.
     */
    public void restoreFilterSelection() {
        if (testType > 0) {
            Button btn = null;
            switch (testType) {
                case 1:
                    btn = normalButton;
                    break;
                case 2:
                    btn = remedialButton;
                    break;
                case 3:
                    btn = generatedButton;
                    break;
                case 4:
                    btn = challengeButton;
                    break;
                default:
                    btn = allButton;
            }
            btn.performClick();
        }
        // Selecting the saved index lets onItemSelected rebuild the sub-category list for that
        // course, keeping the saved sub-category because the position is unchanged.
        if (categoryPosition > 0) {
            categorySpinner.setSelection(categoryPosition);
        }
        // Restores the date labels from the stored strings; the stored values themselves are not
        // touched.
        if (!TextUtils.isEmpty(fromDate)) {
            fromDateView.setText(fromDate);
        }
        if (!TextUtils.isEmpty(toDate)) {
            toDateView.setText(toDate);
        }
    }

    /**
     * Builds a new dialog on each call and reassigns the view fields to its views, so the fields
     * always point at the dialog most recently shown.
     */
    public void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater mFactory = LayoutInflater.from(TestHistory.this);
        View mView = mFactory.inflate(R.layout.test_history_filter_dialog, null);

        Rect scrollBounds = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(scrollBounds);
        // The dialog's minimum size is 90% of the visible window frame. For example, a
        // 1000-pixel-wide frame gives a minimum width of 900.
        mView.setMinimumWidth((int) (scrollBounds.width() * 0.9f));
        mView.setMinimumHeight((int) (scrollBounds.height() * 0.9f));

        categorySpinner = (Spinner) mView.findViewById(R.id.category);
        subCategorySpinner = (Spinner) mView.findViewById(R.id.category2);
        fromDateView = (TextView) mView.findViewById(R.id.from_date);
        toDateView = (TextView) mView.findViewById(R.id.to_date);

        allButton = (Button) mView.findViewById(R.id.all);
        normalButton = (Button) mView.findViewById(R.id.normal);
        generatedButton = (Button) mView.findViewById(R.id.generated);
        remedialButton = (Button) mView.findViewById(R.id.remedial);
        challengeButton = (Button) mView.findViewById(R.id.challenge_zone);
        applyButton = (Button) mView.findViewById(R.id.apply);
        cancelButton = (Button) mView.findViewById(R.id.cancel);

        RelativeLayout parent = (RelativeLayout) mView.findViewById(R.id.parent);

        // Back and outside taps do not close the dialog; Apply and Cancel dismiss it in onClick.
        builder.setCancelable(false);

        builder.setView(mView);

        // Every control is wired to this activity's onClick, which branches on the view's id.
        filterDialog = builder.create();
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        allButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        generatedButton.setOnClickListener(this);
        remedialButton.setOnClickListener(this);
        challengeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        try {
            if (filterDialog != null && !filterDialog.isShowing()) {
                filterDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps Calendar's day-of-week values, 1 for Sunday through 7 for Saturday, to names; any other
     * value gives an empty string. It is used only in log messages.
     */
    private String getDayName(int day_of_week) {
        String dayName = "";
        switch (day_of_week) {
            case 1:
                dayName = "Sunday";
                break;
            case 2:
                dayName = "Monday";
                break;
            case 3:
                dayName = "Tuesday";
                break;
            case 4:
                dayName = "Wednesday";
                break;
            case 5:
                dayName = "Thursday";
                break;
            case 6:
                dayName = "Friday";
                break;
            case 7:
                dayName = "Saturday";
                break;
        }

        return dayName;
    }

    /**
     * Gives all five type buttons the unselected background and text colour, so the caller can
     * then highlight exactly one.
     */
    private void resetFilterButtons() {
        allButton.setBackgroundResource(R.drawable.analysis_option_selected);
        generatedButton.setBackgroundResource(R.drawable.analysis_option_selected);
        normalButton.setBackgroundResource(R.drawable.analysis_option_selected);
        remedialButton.setBackgroundResource(R.drawable.analysis_option_selected);
        challengeButton.setBackgroundResource(R.drawable.analysis_option_selected);

        allButton.setTextColor(Color.parseColor("#0086c5"));
        generatedButton.setTextColor(Color.parseColor("#0086c5"));
        normalButton.setTextColor(Color.parseColor("#0086c5"));
        remedialButton.setTextColor(Color.parseColor("#0086c5"));
        challengeButton.setTextColor(Color.parseColor("#0086c5"));
    }

    /**
     * The sub-category adapter is rebuilt on every category change. The saved index is reselected,
     * and it is 0 after a category change because onItemSelected resets it.
     */
    private void populateSubCategorySpinner() {
        ArrayAdapter<String> subCategoryAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, subCourseNames);
        subCategoryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        //Setting the ArrayAdapter data on the Spinner
        subCategorySpinner.setOnItemSelectedListener(this);
        subCategorySpinner.setAdapter(subCategoryAdapter);
        subCategorySpinner.setSelection(subCategoryPosition);
    }

    /**
     * Parses the selected course's sub-category array into parallel id and name arrays. On a parse
     * failure the spinner is not rebuilt and the error is only printed.
     */
    private void handleSubCategoriesResponse(String response) {
        try {
            JSONArray courseArray = new JSONArray(response);
            subCourseIds = new String[courseArray.length()];
            subCourseNames = new String[courseArray.length()];
            for (int j = 0; j < courseArray.length(); j++) {
                JSONObject subCourseObject = courseArray.getJSONObject(j);
                subCourseIds[j] = subCourseObject.getString("course_sub_id");
                subCourseNames[j] = subCourseObject.getString("course_sub_name");
            }

            populateSubCategorySpinner();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
