/*
 * Runs a filter screen where the user picks a test type, a course category and a date range, and
 * hands those choices back to the calling activity as result extras. onCreate reads any earlier
 * choices from the launch intent, wires the views and calls loadCategories. The course list then
 * arrives in onResponse, which builds the spinner's name and id arrays with an "All" entry first
 * and only then calls restoreSelections, so saved choices are applied to widgets that already hold
 * data. The fields testType, categoryId, selectedCategoryPos, fromDate and toDate are shared by
 * the click handler, the spinner listener and the date dialog, and Apply checks the dates before
 * packing those fields into the result. Any error dialog closes the screen when dismissed.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFilter extends AppCompatActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, ResponseListener, AdapterView.OnItemSelectedListener {

    Toolbar toolbar;
    TextView titleView;
    Button allButton, normalButton, generatedButton, remedialButton;
    Button applyButton, cancelButton;
    Spinner categorySpinner;
    TextView fromDateView, toDateView;
    RelativeLayout parentLayout;

    /**
     * Parallel arrays of the same length, where a spinner position indexes both; they stay null
     * until a successful OPEN_TESTS response fills them.
     */
    private String[] categoryNames;
    private String[] categoryIds;

    /**
     * Both are built fresh on every showDatePicker call; the Submit listener reads the date from
     * the current datePicker.
     */
    AlertDialog datePickerDialog;
    DatePicker datePicker;

    /**
     * An empty string means "not chosen": Apply treats an empty date as no date filter, and an
     * empty categoryId is the id stored for the "All" entry.
     */
    String categoryId = "", toDate = "", fromDate = "";
    /**
     * testType codes are 0 all, 1 normal, 2 remedial and 3 generated, and restoreSelections maps
     * them back the same way; selectedCategoryPos is the spinner index, where 0 is "All".
     */
    int selectedCategoryPos = 0, testType = 0;

    public TestHistoryFilter() {
        new ArrayList<>();
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values (Sunday is 1, Saturday is 7) to English names and returns
     * an empty string for any other number; the names appear only in log messages.
     */
    private String getDayName(int dayNumber) {

        String day = "";

        switch (dayNumber) {

            case 1:
                day = "Sunday";
                break;

            case 2:
                day = "Monday";
                break;

            case 3:
                day = "Tuesday";
                break;

            case 4:
                day = "Wednesday";
                break;

            case 5:
                day = "Thursday";
                break;

            case 6:
                day = "Friday";
                break;

            case 7:
                day = "Saturday";
                break;
        }
        return day;
    }//getDayName

    /**
     * Sets all four type buttons to the unselected look; each caller then gives one button the
     * selected look, so exactly one appears chosen.
     */
    private void resetButtonStyles() {
        allButton.setBackgroundResource(R.drawable.analysis_option_selected);
        generatedButton.setBackgroundResource(R.drawable.analysis_option_selected);
        normalButton.setBackgroundResource(R.drawable.analysis_option_selected);
        remedialButton.setBackgroundResource(R.drawable.analysis_option_selected);

        allButton.setTextColor(Color.parseColor("#0086c5"));
        generatedButton.setTextColor(Color.parseColor("#0086c5"));
        normalButton.setTextColor(Color.parseColor("#0086c5"));
        remedialButton.setTextColor(Color.parseColor("#0086c5"));
    }//resetButtonStyles

    /**
     * Needs categoryNames to be filled first. The listener is set here because onItemSelected
     * indexes categoryIds, which only exists once the response has been parsed.
     */
    private void populateCategorySpinner() {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item, categoryNames);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        categorySpinner.setOnItemSelectedListener(this);
        categorySpinner.setAdapter(adapter);
    }//populateCategorySpinner

    /**
     * The loading dialog is hidden before the request type is checked, so it closes for every
     * response. Only OPEN_TESTS is handled.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestCode,
                              boolean isFatalError) {

        CommonUtil.hideLoadingDialog();

        switch (requestCode) {
            case OPEN_TESTS:
                // Shows the form again after loadCategories hid it; this also happens when the
                // response turns out to be an error.
                parentLayout.setVisibility(View.VISIBLE);

                try {

                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("success") == 1) {

                        JSONArray coursesArray = obj.getJSONArray("courses");

                        // Each array is one longer than the course list so "All" can sit at index
                        // 0. For example, 3 courses give arrays of length 4, and course i-1 lands
                        // at index i.
                        categoryNames = new String[coursesArray.length() + 1];
                        categoryIds = new String[coursesArray.length() + 1];

                        categoryIds[0] = "";
                        categoryNames[0] = "All";

                        for (int i = 1; i < coursesArray.length() + 1; i++) {
                            JSONObject tObj = coursesArray.getJSONObject((i - 1));
                            categoryIds[i] = tObj.getString("course_id");
                            categoryNames[i] = tObj.getString("course_name");
                        }

                        populateCategorySpinner();

                        // Has to run after populateCategorySpinner, because setSelection needs the
                        // adapter in place and onItemSelected reads categoryIds.
                        restoreSelections();

                    } else {
                        // Shows the server's own message, and dismissing it finishes the activity
                        // through showError.
                        showError("", obj.getString("message"));
                    }

                } catch (JSONException e) {
                    // Only a JSON parse failure sends a crash report, with the request type and
                    // raw response. Any other exception just shows the generic message.
                    e.printStackTrace();
                    showError("", "Something went wrong. Please try later");
                    CommonUtil.sendCrashReportSimple(this, requestCode, result, e);
                } catch (Exception e) {
                    showError("", "Something went wrong. Please try later");
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }//onResponse

    /**
     * Dismissing this dialog also finishes the activity. No result was set, so the caller receives
     * the default canceled result.
     */
    public void showError(String title, String message) {

        CommonUtil.showCustomDialog(this, title, message,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                        finish();
                    }
                }, null, 0, "", "", 0);

    }//showError

    /**
     * The flag decides which field and text view receive the chosen date. Picking a date never
     * touches the other one.
     */
    @SuppressLint("NewApi")
    public void showDatePicker(final boolean isToDatePicker) {
        // A one-element array lets the anonymous listener assign the date, because a captured
        // local must be effectively final.
        final String[] date = new String[1];

        datePicker = new DatePicker(this);
        datePickerDialog = new AlertDialog.Builder(this).create();
        datePickerDialog.setView(datePicker);

        // Limits the picker to the range from 2005-01-01 to today, but only on API levels that
        // support these calls.
        if (CommonUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMinDate(CommonUtil
                    .parseDateToMillis("2005-01-01"));
            datePicker.setMaxDate(CommonUtil.getTodayMillis());
        }

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String month, day;

                // getMonth is zero-based, so 1 is added, and single digits are padded. For
                // example, month index 2 becomes "3" and then "03", and day 5 becomes "05".
                month = (datePicker.getMonth() + 1) + "";
                if (month.length() != 2)
                    month = "0" + month;
                day = datePicker.getDayOfMonth() + "";
                if (day.length() != 2)
                    day = "0" + day;

                // Builds the yyyy-MM-dd form that Apply later parses with the same pattern.
                date[0] = datePicker.getYear() + "-" + month + "-" + day;
                dialog.dismiss();

                //check date is valid or not
                if (CommonUtil.parseDateToMillis(date[0]) > CommonUtil.getTodayMillis()) {
                    // When a date is rejected, the method returns before either field or view
                    // changes, so the earlier value stays.
                    CommonUtil.showSimpleAlert(TestHistoryFilter.this, "", "Please select a date less than or equal to " + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(CommonUtil.getTodayMillis())));
                    return;
                }//if

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                        "Date dialog", date[0]);

                // Each branch parses the new string back to a Date only to log its weekday. The
                // stored value is the string itself.
                if (isToDatePicker) {

                    toDate = date[0];
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "todate", "date= " + toDate);

                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH);
                    Date todate = null;
                    try {
                        todate = formatter.parse(toDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar calendar1 = Calendar.getInstance();

                    calendar1.setTime(todate);
                    int dayOfWeek = calendar1.get(Calendar.DAY_OF_WEEK);

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "day of week", "day = " + dayOfWeek + " day = "
                                    + getDayName(dayOfWeek));

                    // The view's text mirrors the field, which is what restoreSelections also
                    // relies on.
                    toDateView.setText(toDate);
                } else {

                    fromDate = date[0];
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "fromdate", "date= " + fromDate);
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH);
                    Date fromdate = null;
                    try {
                        fromdate = formatter.parse(fromDate);
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                                "date", "date= " + fromdate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar calendar = Calendar.getInstance();

                    calendar.setTime(fromdate);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "day of week", "day = " + dayOfWeek + " day = "
                                    + getDayName(dayOfWeek));

                    fromDateView.setText(fromDate);
                }

            }

        });

        datePickerDialog.show();
    }

    /**
     * Calls the default back handling without setting a result, so the caller sees the filter as
     * canceled.
     */
    @Override
    public void onBackPressed() {

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                "Filters", " isAnalysisUpdate ");

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view id. The date views open the picker, each type button resets the
        // styles, sets testType and highlights itself, Apply validates and returns the result, and
        // Cancel closes the screen.
        switch (v.getId()) {

        case R.id.from_date:

                    showDatePicker(false);

                    break;

        case R.id.to_date:

                    showDatePicker(true);
                    break;

        case R.id.all:

                    resetButtonStyles();
                    testType = 0;

                    allButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                    allButton.setTextColor(Color.WHITE);

                    break;

        case R.id.normal:

                    resetButtonStyles();
                    testType = 1;

                    normalButton
                            .setBackgroundResource(R.drawable.pack_selected_btn_states);
                    normalButton.setTextColor(Color.WHITE);

                    break;

        case R.id.generated:

                    resetButtonStyles();
                    // Generated maps to 3 and remedial to 2. This matches the switch in
                    // restoreSelections, so any change must be made in both places.
                    testType = 3;

                    generatedButton
                            .setBackgroundResource(R.drawable.pack_selected_btn_states);
                    generatedButton.setTextColor(Color.WHITE);

                    break;

        case R.id.remedial:

                    resetButtonStyles();
                    testType = 2;

                    remedialButton
                            .setBackgroundResource(R.drawable.pack_selected_btn_states);
                    remedialButton.setTextColor(Color.WHITE);

                    break;

        case R.id.apply:

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "dates", "from= " + fromDate + " to= " + toDate);

                    // A range with only one end is rejected. Both empty passes, which means no
                    // date filter.
                    if (!fromDate.equals("") && toDate.equals("")) {
                        CommonUtil.showSnackbar(parentLayout, "Please select End date");
                        return;
                    }else if(fromDate.equals("") && !toDate.equals("")) {
                        CommonUtil.showSnackbar(parentLayout, "Please select Start date");
                        return;
                    }

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "test_type", "testtype= " + testType + " id= "
                                    + categoryId);

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                            "from_date", "l= " + fromDate.length());

                    final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                    Date startDate = null, endDate = null;

                    // If either string is empty or malformed, parsing throws, and whatever was not
                    // parsed stays null. The order check below is then skipped.
                    try{
                        startDate = formatter.parse(fromDate);
                        endDate = formatter.parse(toDate);
                    }catch (ParseException e){
                        e.printStackTrace();
                    }

                    // The check fails only when the start date is after the end date; equal dates
                    // are accepted.
                    if ((startDate != null) && (endDate != null))
                        if (startDate.compareTo(endDate) > 0) {
                            CommonUtil.showSnackbar(parentLayout, "Can't select End date less than Start date.");
                            return;
                        }//if

                    // These keys match the ones onCreate reads, so the caller can pass the result
                    // back to reopen this screen with the same filter.
                    Intent intent = new Intent();
                    intent.putExtra("test_type", testType);
                    intent.putExtra("selected_cat_pos", selectedCategoryPos);
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("from_date", fromDate);
                    intent.putExtra("to_date", toDate);

                    setResult(RESULT_OK, intent);

                    finish();

                    break;

        case R.id.cancel:

                    // Finishes without setting a result, so the caller gets the canceled code. The
                    // restyling that follows only affects the closing screen.
                    finish();

                    resetButtonStyles();

                    allButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                    allButton.setTextColor(Color.WHITE);

                    break;
        }

    }//onClick

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history_filter);

        // Restores the previous filter. Missing integers default to 0, and missing or null strings
        // default to "", which keeps the "empty means unset" rule.
        if (getIntent() != null && getIntent().getExtras() != null) {
            testType = getIntent().getExtras().containsKey("test_type") ? getIntent().getExtras().getInt("test_type") : 0;
            selectedCategoryPos = getIntent().getExtras().containsKey("selected_cat_pos") ? getIntent().getExtras().getInt("selected_cat_pos") : 0;
            categoryId = getIntent().getExtras().containsKey("category_id") && getIntent().getExtras().getString("category_id") != null ? getIntent().getExtras().getString("category_id") : "";
            fromDate = getIntent().getExtras().containsKey("from_date") && getIntent().getExtras().getString("from_date") != null ? getIntent().getExtras().getString("from_date") : "";
            toDate = getIntent().getExtras().containsKey("to_date") && getIntent().getExtras().getString("to_date") != null ? getIntent().getExtras().getString("to_date") : "";
        }

        toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);

        parentLayout = findViewById(R.id.parent);
        // The header is a custom action bar view, and its title view is looked up inside that view
        // instead of the activity layout.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);

        //get their views and default data population
        titleView = actionBarLayout.findViewById(R.id.name);
        titleView.setText("Filters");

        CommonUtil.applyTypeface(this, titleView,
                CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        categorySpinner = findViewById(R.id.category);

        fromDateView = findViewById(R.id.from_date);
        toDateView = findViewById(R.id.to_date);

        allButton = findViewById(R.id.all);
        normalButton = findViewById(R.id.normal);
        generatedButton = findViewById(R.id.generated);
        remedialButton = findViewById(R.id.remedial);
        applyButton = findViewById(R.id.apply);
        cancelButton = findViewById(R.id.cancel);
        parentLayout = findViewById(R.id.parent);

        //register listeners
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        allButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        generatedButton.setOnClickListener(this);
        remedialButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        CommonUtil.getDatabase(this);

        // Called last, so every view and listener exists before the request can lead to onResponse
        // and restoreSelections.
        loadCategories();

    }//onCreate


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        categoryId="";
        CommonUtil.hideKeyboard(this);
    }//onItemClick

    /**
     * The position indexes categoryIds, which parallels the adapter's names, so position 0 gives
     * the empty id for "All".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

        String selection = parent.getItemAtPosition(position).toString();
        categoryId = categoryIds[position];
        selectedCategoryPos = position;

        Log.e("onItemSelected", "selected_cat_id=" + categoryId);

    }//onItemSelected

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }//onNothingSelected

    /**
     * The home arrow goes through onBackPressed, so it also returns no result, then plays a
     * slide-out animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                CommonUtil.hideKeyboard(this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected

    @Override
    protected void onResume() {
        super.onResume();
    }//onResume

    /**
     * Requests the course list. The result comes back through onResponse under OPEN_TESTS, and
     * restoreSelections runs only after that.
     */
    public void loadCategories() {

        // With no network, showError is called, and dismissing it closes the screen.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {

            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "get_test_categories");
            // The request sends the client and user ids stored in SharedPrefs.
            params.add("client_id", SharedPrefs.getString(this, "client_id"));
            params.add("user_id", SharedPrefs.getString(this, "user_id"));

            PostRequestTask postRequest = new PostRequestTask(this,
                    CommonUtil.getDomain2Url(this)
                            + "/app/classroom_b2b_services/mob_services_11.php",
                    params, CommonUtil.RequestType.OPEN_TESTS, this);

            // The form stays hidden until onResponse makes it visible again.
            parentLayout.setVisibility(View.GONE);

            // The loading dialog receives the request task; onResponse hides it.
            CommonUtil.showLoadingDialog(this, postRequest, "Loading..", false, false);
            postRequest.execute();
        } else {

            showError("", NetworkStatus.networkUnavailableMessage);

        }//else

    }//loadCategories

    /**
     * Reapplies the state read in onCreate once the spinner has data. When testType is 0, no
     * button is clicked, so the type buttons keep their styling from the layout.
     */
    public void restoreSelections() {
        if (testType > 0) {
            Button selectedButton = allButton;

            switch (testType){

                case 1:
                    selectedButton = normalButton;
                    break;

                case 2:
                    selectedButton = remedialButton;
                    break;

                case 3:
                    selectedButton = generatedButton;
                    break;

                default:break;

            }

            // performClick runs the matching onClick case, which resets the styles, highlights
            // this button and sets testType to the same value it already has.
            selectedButton.performClick();
        }//if

        // The selection is only set for a real course. Changing it leads to onItemSelected, which
        // derives categoryId again from categoryIds.
        if (selectedCategoryPos > 0) {
            categorySpinner.setSelection(selectedCategoryPos);
        }

        // The date fields already hold these values from onCreate, so only the views need updating
        // here.
        if(!TextUtils.isEmpty(fromDate)){
            fromDateView.setText(fromDate);
        }

        if(!TextUtils.isEmpty(toDate)){
            toDateView.setText(toDate);
        }
    }//restoreSelections

}//class
