/*
 * Shows the courses assigned to the stored user. It posts a "get_course" request, parses the JSON
 * reply into ReportHeader rows and lists them in a RecyclerView whose taps open SubCourses.
 * onCreate wires up the views and calls loadCourses, which starts a PostRequestTask with this
 * activity as its listener, and the reply comes back through onResponse. courseList is shared state:
 * whether it is empty decides if a lost connection shows the full-screen retry image or only a
 * snackbar, and onItemClick reads rows from it by adapter position. Tapping the no-network image
 * calls loadCourses again.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.CourseAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.ReportHeader;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignedCourses extends AppCompatActivity implements ResponseListener, CourseAdapter.OnCourseClickListener, View.OnClickListener {
    Toolbar toolbar;
    TextView titleText,emptyText;
    /**
     * Only onResponse fills this list, and the adapter is built on this same list, so adapter
     * positions index straight into it.
     */
    List<ReportHeader> courseList = new ArrayList<>();
    RelativeLayout parentLayout;
    PostRequestTask coursesTask;
    ImageView noNetworkImage;
    /**
     * Holds the last "success" value from the server. A value of 0 means the server sent a message
     * to show instead of data.
     */
    int successCode;
    ReportHeader currentCourse;
    CourseAdapter courseAdapter;
    RecyclerView coursesRecycler;
    /**
     * Handles the PostRequestTask reply, and the loading dialog is always hidden first. The reply
     * is processed only when isAlreadySubmitted is true or the network is up right now. Otherwise
     * the same offline fallback as in loadCourses is shown.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType type, boolean isAlreadySubmitted) {
        CommonUtil.hideLoadingDialog();
        if (isAlreadySubmitted || CommonUtil.isNetworkAvailable(this)) {
            // An empty body counts as a failure, so the list is hidden and a generic error text is
            // shown in its place.
            if (result.isEmpty()) {
                emptyText.setText("Something went wrong. Please try later");
                emptyText.setVisibility(View.VISIBLE);
                coursesRecycler.setVisibility(View.GONE);
            } else {
                switch (type) {
                    case COURSES:
                        try {
                            JSONObject jObj = new JSONObject(result);
                            successCode = jObj.getInt("success");
                            // For example, a reply of {"success":0,"message":"..."} puts the
                            // message text on screen and hides the list.
                            if (successCode == 0) {
                                emptyText.setText(jObj.getString("message"));
                                coursesRecycler.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }else{
                                JSONArray jsonArray = jObj.getJSONArray("data");
                               // Each data object maps onto the ReportHeader setters of the same
                               // meaning. A missing key or a non-integer status throws
                               // JSONException, which stops the loop; the handler below then
                               // clears courseList and shows an error text instead of the list.
                               for (int i=0;i<jsonArray.length();i++){
                                   JSONObject dataObj = jsonArray.getJSONObject(i);
                                   currentCourse = new ReportHeader();
                                   currentCourse.setCourseId(dataObj.getString("course_id"));
                                   currentCourse.setClientId(dataObj.getString("client_id"));
                                   currentCourse.setCategoryId(dataObj.getString("cat_id"));
                                   currentCourse.setCourseName(dataObj.getString("course_name"));
                                   currentCourse.setAllowType(dataObj.getString("allow_type"));
                                   currentCourse.setDate(dataObj.getString("date"));
                                   currentCourse.setStatus(dataObj.getInt("status"));
                                   courseList.add(currentCourse);
                               }
                                try {
                                    // Every successful reply creates a new layout manager and a
                                    // new adapter rather than notifying an existing one.
                                    coursesRecycler.setLayoutManager(new LinearLayoutManager(this));
                                    courseAdapter = new CourseAdapter(this, courseList);
                                    coursesRecycler.setAdapter(courseAdapter);
                                    courseAdapter.setOnCourseClickListener(this);
                                    emptyText.setVisibility(View.GONE);
                                }catch (Exception e){
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"AssignedCourse=", e.toString());
                                }
                            }
                        } catch (JSONException je) {
                            // Malformed JSON is reported through sendCrashReportSimple, along with
                            // the request type and the raw result.
                            je.printStackTrace();
                            CommonUtil.sendCrashReportSimple(this, type, result, je);
                            courseList.clear();
                            if (courseAdapter != null)
                                courseAdapter.notifyDataSetChanged();
                            emptyText.setText("Something went wrong. Please try later");
                            emptyText.setVisibility(View.VISIBLE);
                            coursesRecycler.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
            }
        }else{
            // If nothing has loaded yet, the retry image takes over the screen. If rows are
            // already shown, they stay and only a snackbar appears.
            if (courseList.size()==0){
                emptyText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            }else{
                CommonUtil.showSnackbar(parentLayout,getString(R.string.error_connectivity_details));
            }
        }
    }

    /**
     * Opens SubCourses only for rows whose status, taken from the "status" field, is 0. It passes
     * the row's course id and name as the course_id and course_name extras, and other rows ignore
     * the tap. The position must be a valid index into courseList.
     */
    @Override
    public void onItemClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"course",""+courseList.get(position).getStatus());
        if (courseList.get(position).getStatus()==0){
            Intent subCourse = new Intent(this, SubCourses.class);
            subCourse.putExtra("course_id",courseList.get(position).getCourseId());
            subCourse.putExtra("course_name",courseList.get(position).getCourseName());
            startActivity(subCourse);
        }
    }

    /**
     * noNetworkImage is the only view registered with this listener, so this works as a retry
     * button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==noNetworkImage.getId())
            loadCourses();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courses_main);
        toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        ViewGroup customNav = (ViewGroup)getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav);
        parentLayout=(RelativeLayout)findViewById(R.id.parent);
        // The title text lives in the inflated header layout rather than in the toolbar itself, so
        // titleText is looked up inside customNav.
        titleText =(TextView)customNav.findViewById(R.id.name);
        titleText.setText("Assigned Courses");
        emptyText=(TextView)findViewById(R.id.courses_no_itm_txt);
        noNetworkImage=(ImageView)findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        coursesRecycler=(RecyclerView)findViewById(R.id.courses_recyclerview);
        // Every view must be found before this call, because both branches of loadCourses change
        // their visibility.
        loadCourses();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button behaves the same as Back.
        if (item.getItemId() ==  android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Builds the POST parameters (the action, plus the userid read from SharedPrefs) and the task
     * before checking connectivity. The task runs only when NetworkChecker reports a connection;
     * in that case a loading dialog tied to the task is shown and both placeholder views are
     * hidden. When offline, the same fallback as in onResponse applies.
     */
    public void loadCourses(){
        FormBody.Builder requestParams = new FormBody.Builder();
        requestParams.add("action", "get_course");
        requestParams.add("userid", SharedPrefs.getString(this,"user_id"));
        coursesTask =new PostRequestTask(this,
                CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", requestParams
                , CommonUtil.RequestType.COURSES, this);
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            CommonUtil.showLoadingDialog(this, coursesTask, "Loading Courses...", false, false);
            coursesTask.execute();
            noNetworkImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            if (courseList.size()==0){
                emptyText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            }else{
                CommonUtil.showSnackbar(parentLayout,getString(R.string.error_connectivity_details));
            }
        }
    }
}
