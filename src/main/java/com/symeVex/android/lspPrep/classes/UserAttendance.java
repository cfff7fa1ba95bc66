/*
 * Shows the course attendance and leave records of the user whose id is stored in shared
 * preferences, and links to a full leave list and a leave application screen. Each time the screen
 * resumes it posts that id to the server, and the reply comes back through onResponse. That method
 * fills two lists from the JSON and switches which sections, messages and links are visible. At
 * most four attendance entries and two leave records are shown. With no network connection, a
 * tappable image takes the place of the content and retries the load when tapped.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.CourseAttendanceAdapter;
import com.symeVex.android.lspPrep.adapter.LeaveRecordAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Measurement;
import com.symeVex.android.lspPrep.model.PersonName;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAttendance extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /***Declaring Views****/
    TextView emptyMessageText,viewMoreButton;
    ImageView noNetworkView;
    Toolbar toolbar;
    ScrollView scrollView;
    ListView courseAttendanceList,leaveList;
    Button applyButton;
    CardView attendanceSection,leaveSection;
    /***Declaring ArrayList****/
    ArrayList<Measurement> courseAttendanceItems = new ArrayList<>();
    /**
     * Backs the leave adapter and holds at most two records, cleared on each response like the
     * attendance list.
     */
    ArrayList<PersonName> leaveRecords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userattendance);
        /****Get all view objects******/
        {
            toolbar = (Toolbar) findViewById(R.id.common_header);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.parent);

            emptyMessageText = (TextView) findViewById(R.id.courses_no_itm_txt);

            viewMoreButton = (TextView)findViewById(R.id.view_more);
            viewMoreButton.setOnClickListener(this);

            noNetworkView = (ImageView) findViewById(R.id.no_network);
            noNetworkView.setOnClickListener(this);

            attendanceSection = (CardView)findViewById(R.id.section1);
            leaveSection = (CardView)findViewById(R.id.section2);


            // The stock back arrow is tinted white with SRC_ATOP, which keeps its shape and
            // replaces its colour, then set as the toolbar's up indicator.
            Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(androidx.core.content.ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            scrollView = (ScrollView) findViewById(R.id.scroll);
            courseAttendanceList = (ListView)findViewById(R.id.course_attendance_list);
            leaveList = (ListView)findViewById(R.id.leave_list);
            applyButton = (Button) findViewById(R.id.apply);
            applyButton.setOnClickListener(this);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.hideKeyboard(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The home case only finishes the activity; control still falls out of the switch to the
        // superclass call, whose result is returned.
        switch(id)
        {
            case android.R.id.home:
                finish();

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the data every time the screen returns to
        // the foreground, including after the leave screens started from onClick close.
        loadAttendance();
        CommonUtil.hideKeyboard(this);
    }

    private void loadAttendance(){
        // When offline, no request is made and the scroll view is swapped for the no-network
        // image, whose click handler calls this method again.
        if(NetworkChecker.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("user_id", SharedPrefs.getString(this, "user_id"));
            // The GET_COURSE_ATTENDANCE tag routes the reply to the matching case in onResponse,
            // and this activity is passed as the listener that receives it.
            PostRequestTask request = new PostRequestTask(this,CommonUtil.getDomain2Url(this)+"/app/k12/K12_TA.php/leave_record",params,CommonUtil.RequestType.GET_COURSE_ATTENDANCE,this);
            // The loading dialog is shown before the request runs, and onResponse hides it as its
            // first step.
            CommonUtil.showLoadingDialog(this,request,"Please wait...",false,false);
            noNetworkView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            request.execute();
        }else {
            noNetworkView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(String jsondata,CommonUtil.RequestType type, boolean success) {
        switch (type){
            case GET_COURSE_ATTENDANCE:
                try {
                    // Hiding the dialog first dismisses it whether the body is empty, parses, or
                    // throws.
                    CommonUtil.hideLoadingDialog();
                    // Any parse error or missing key is caught below, printed, and the lists are
                    // emptied with the same message as an empty response.
                    if(!jsondata.isEmpty()) {
                        courseAttendanceItems.clear();
                        leaveRecords.clear();
                        JSONObject jsonObject = new JSONObject(jsondata);
                        // A success flag of 0 shows the server's message, rendered as HTML, in
                        // place of the whole content area.
                        if(jsonObject.getInt("success")==0)
                        {
                            emptyMessageText.setVisibility(View.VISIBLE);
                            emptyMessageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            scrollView.setVisibility(View.GONE);
                        }else{
                            scrollView.setVisibility(View.VISIBLE);
                            emptyMessageText.setVisibility(View.GONE);
                            JSONArray courseAttendanceArray = jsonObject.getJSONArray("course_attendance_detail");
                            // Caps the rows shown at four: seven entries give a size of 4, three
                            // entries give 3.
                            int size = 4;
                            if(size>courseAttendanceArray.length()){
                                size = courseAttendanceArray.length();
                            }
                            // An empty array hides the attendance card, but an adapter over the
                            // empty list is still set just below.
                            if(courseAttendanceArray.length()!=0) {
                                attendanceSection.setVisibility(View.VISIBLE);
                                for(int i=0;i<size;i++) {
                                    JSONObject obj = courseAttendanceArray.getJSONObject(i);
                                    Measurement value = new Measurement();
                                    value.setLabel(obj.getString("course_name"));
                                    value.setValue(obj.getDouble("attendance"));

                                    courseAttendanceItems.add(value);
                                }
                            }else {
                                attendanceSection.setVisibility(View.GONE);
                            }
                            CourseAttendanceAdapter adapter = new CourseAttendanceAdapter(this, courseAttendanceItems);
                            courseAttendanceList.setAdapter(adapter);
                            CommonUtil.setListViewHeightToContent(courseAttendanceList);

                            // getJSONArray throws if "details" is absent, which sends control to
                            // the catch block after the attendance list has already been filled.
                            JSONArray leaveRecordArray = jsonObject.getJSONArray("details");
                            // The same cap at two for leave records: five records give 2, one
                            // record gives 1.
                            size = 2;
                            if(size>leaveRecordArray.length()){
                                size = leaveRecordArray.length();
                            }
                            // The view-more link appears only when records are cut off: five
                            // records show two rows plus the link, while exactly two show no link.
                            if(leaveRecordArray.length()>2){
                                viewMoreButton.setVisibility(View.VISIBLE);
                            }else {
                                viewMoreButton.setVisibility(View.GONE);
                            }
                            // Each record must carry every key read below, with status_val as an
                            // integer; a missing key throws and sends control to the catch block.
                            if(leaveRecordArray.length()!=0) {
                                leaveSection.setVisibility(View.VISIBLE);
                                for (int i = 0; i < size; i++) {
                                    JSONObject obj = leaveRecordArray.getJSONObject(i);
                                    PersonName person = new PersonName();
                                    person.setBatchName(obj.getString("batch_name"));
                                    person.setFromDate(obj.getString("fromdate"));
                                    person.setToDate(obj.getString("todate"));
                                    person.setStatus(obj.getString("status"));
                                    person.setReason(obj.getString("reason"));
                                    person.setStatusValue(obj.getInt("status_val"));
                                    person.setMonth(obj.getString("month"));

                                    leaveRecords.add(person);
                                }
                            }else {
                                leaveSection.setVisibility(View.GONE);
                            }
                            LeaveRecordAdapter leaveAdapter = new LeaveRecordAdapter(this,leaveRecords);
                            leaveList.setAdapter(leaveAdapter);


                        }
                    }else {
                        // An empty body is treated as a failure: the content is hidden and a
                        // generic message is shown.
                        scrollView.setVisibility(View.GONE);
                        emptyMessageText.setVisibility(View.VISIBLE);
                        emptyMessageText.setText("Something went wrong. Please try later");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Fresh adapters over the emptied lists remove any rows filled before the
                    // failure. For example, attendance parsed and then a bad leave record would
                    // otherwise leave partial data on screen.
                    courseAttendanceItems.clear();
                    leaveRecords.clear();
                    courseAttendanceList.setAdapter(new CourseAttendanceAdapter(this, courseAttendanceItems));
                    leaveList.setAdapter(new LeaveRecordAdapter(this, leaveRecords));
                    scrollView.setVisibility(View.GONE);
                    emptyMessageText.setVisibility(View.VISIBLE);
                    emptyMessageText.setText("Something went wrong. Please try later");
                }
                break;
            default:break;
        }
    }

    @Override
    public void onClick(View view) {
        // The intent stays null for the retry tap and for an offline apply tap, so nothing is
        // started in those cases.
        Intent intent = null;
        switch (view.getId()){
            /***onClick for No network***/
            case R.id.no_network:{
                loadAttendance();
                break;
            }

            /***onClick for viewMoreButton***/
            case R.id.view_more:{
                intent = new Intent(this,LeaveStatus.class);
                break;
            }

            /***onClick for apply***/
            case R.id.apply:{
                // Connectivity is checked only for apply, at tap time; the view-more link opens
                // its screen without a check.
                if(CommonUtil.isNetworkAvailable(this)) {
                    intent = new Intent(this, TutorApplyLeave.class);
                }else {
                    CommonUtil.showSnackbar(scrollView, NetworkStatus.networkUnavailableMessage);
                }
                break;
            }
        }
        if(intent!=null) {
            startActivity(intent);
        }
    }

}
