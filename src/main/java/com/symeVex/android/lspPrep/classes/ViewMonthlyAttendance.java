/*
 * Lists a user's attendance for each month of one year in a RecyclerView, with buttons to step the
 * year. onCreate starts at the current year and calls loadMonthlyStats, which posts the year to
 * the server. onResponse turns the Attendance array into Headline items for a new
 * MonthlyAttendanceAdapter, or hides the list and shows the server message when there is nothing
 * to list. The year field is shared: onClick changes it, updates its label and requests again.
 */
package com.symeVex.android.lspPrep.classes;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.MonthlyAttendanceAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Headline;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMonthlyAttendance extends AppCompatActivity implements ResponseListener,View.OnClickListener{

    MonthlyAttendanceAdapter adapter;
    PostRequestTask attendanceTask;
    TextView increaseButton,decreaseButton,yearText,studentNameText,titleText,noItemText;
    /**
     * Year shown and requested; it starts as the current year and changes by one per button press.
     */
    int year;
    /**
     * Reused across replies and cleared only just before it is refilled, so a reply with no rows
     * leaves the earlier rows in it while the list is hidden.
     */
    List<Headline> monthlyItems = new ArrayList<Headline>();
    RecyclerView recyclerView;
    Toolbar toolbar;
    RelativeLayout parentLayout;

    /**
     * Handles only MONTHLY_STAT replies; the loading dialog is hidden whatever the type.
     */
    @Override
    public void onResponse(String message, CommonUtil.RequestType requestType, boolean isSuccess) {
        CommonUtil.hideLoadingDialog();
        switch (requestType) {

            case MONTHLY_STAT:
                try {

                    // An empty reply shows a snackbar and leaves the list and its visibility
                    // unchanged.
                    if (message.isEmpty()) {
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    } else {
                        JSONObject object = new JSONObject(message);
                        // success 0 shows the message both as an alert and in noItemText, and
                        // hides the list; a missing success key throws JSONException and is
                        // reported below.
                        if (object.getInt("success") == 0) {
                            CommonUtil.showSimpleAlert(ViewMonthlyAttendance.this, "",
                                    object.getString("message"));
                            recyclerView.setVisibility(View.GONE);
                            noItemText.setVisibility(View.VISIBLE);
                            noItemText.setText(object.getString("message"));
                            return;
                        }

                        JSONArray homeworkArray = object.getJSONArray("Attendance");
                        // An empty array hides the list without an alert; if the reply has no
                        // message, getString throws and the reply ends in the crash report.
                        if (homeworkArray.length() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            noItemText.setVisibility(View.VISIBLE);
                            noItemText.setText(object.getString("message"));
                            return;
                        }
                        monthlyItems.clear();
                        for (int i = 0; i < homeworkArray.length(); i++) {
                            JSONObject dataObj = homeworkArray.getJSONObject(i);

                            // Each row maps month to title, percentage to summary and
                            // attendance_message to the legacy header; a missing key throws and
                            // abandons the whole reply.
                            Headline headline = new Headline();
                            headline.setTitle(dataObj.getString("month"));
                            headline.setSummary(dataObj.getString("percentage"));
                            headline.setLegacyHeader(dataObj.getString("attendance_message"));
                            monthlyItems.add(headline);
                        }
                        try {
                            // A new adapter is created for each reply rather than notifying the
                            // old one.
                            adapter = new MonthlyAttendanceAdapter(ViewMonthlyAttendance.this, monthlyItems);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            noItemText.setVisibility(View.GONE);

                        } catch (Exception e) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "monthly attendance=", e.toString());
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are reported with the raw reply; any other exception is only
                    // printed.
                    CommonUtil.sendCrashReportSimple(ViewMonthlyAttendance.this, requestType, message, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Posts action view_attendance with the stored user type and id and the year, to the same
     * service path as ViewAttendance.loadAttendance; the reply returns to onResponse as
     * MONTHLY_STAT. Without a network an alert is shown and nothing is requested.
     */
    public void loadMonthlyStats(int year){
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "view_attendance");
        params.add("user_type",
                "" + SharedPrefs.getInt(ViewMonthlyAttendance.this, "user_type"));
        params.add("user_id", SharedPrefs.getString(ViewMonthlyAttendance.this, "user_id"));
        params.add("year", "" + year);
        if (NetworkChecker.getInstance(ViewMonthlyAttendance.this).isNetworkAvailable()) {
            attendanceTask = new PostRequestTask(ViewMonthlyAttendance.this, CommonUtil.getDomain2Url(ViewMonthlyAttendance.this)
                    + "/app/classroom_b2b_services/mob_services_11.php", params,
                    CommonUtil.RequestType.MONTHLY_STAT, ViewMonthlyAttendance.this);
            CommonUtil.showLoadingDialog(ViewMonthlyAttendance.this, attendanceTask, "Loading List...", false, false);
            attendanceTask.execute();
        } else
            CommonUtil.showSimpleAlert(ViewMonthlyAttendance.this,
                    getString(R.string.error_connectivity_heading),
                    getString(R.string.error_connectivity_details));
    }

    @Override
    public void onClick(View v) {
        // There is no range check, so the year can be stepped to any value, and each press sends
        // its own request.
        switch (v.getId()) {
            case R.id.increase:
                year = year + 1;
                yearText.setText(year + "");
                loadMonthlyStats(year);
                break;
            case R.id.decrease:
                year = year - 1;
                yearText.setText(year + "");
                loadMonthlyStats(year);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_attendance_monthly);

        parentLayout = findViewById(R.id.parent);
        toolbar = (Toolbar)findViewById(R.id.view_monthly_attendance_header);
        setSupportActionBar(toolbar);
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        titleText = actionBarLayout.findViewById(R.id.name);
        titleText.setText("Attendance");
        titleText.setVisibility(View.VISIBLE);
        increaseButton = (TextView)findViewById(R.id.increase);
        decreaseButton = (TextView)findViewById(R.id.decrease);
        yearText = (TextView)findViewById(R.id.year);

        studentNameText = (TextView)findViewById(R.id.student_name_text);
        TextView attendanceText = (TextView)findViewById(R.id.attendance);
        recyclerView = (RecyclerView)findViewById(R.id.monthly_attendance_list);
        noItemText = (TextView)findViewById(R.id.no_itm_txt);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        // The request is sent before the label is set; the label and fonts do not depend on the
        // reply.
        year = calendar.get(Calendar.YEAR);
        loadMonthlyStats(year);
        yearText.setText(year+"");
        CommonUtil.applyTypeface(ViewMonthlyAttendance.this,yearText,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyTypeface(ViewMonthlyAttendance.this,decreaseButton,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN,Typeface.NORMAL);
        CommonUtil.applyTypeface(ViewMonthlyAttendance.this,increaseButton,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN,Typeface.NORMAL);
        // The student name is read from the SharedPrefs key "name".
        studentNameText.setText(SharedPrefs.getString(ViewMonthlyAttendance.this,"name"));
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
    }

    /**
     * The up arrow acts as back, and the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            //Calling onBackPressed function
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
