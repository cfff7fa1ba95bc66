/*
 * Shows the sub-courses of a single course as swipeable tabs, taking the course id and name from
 * the launching intent. loadSubCourses posts get_sub_course. onResponse parses the reply into
 * subCourses and then calls setupViewPager, which creates one SubCoursesFragment per sub-course
 * and links the tab strip. A fragment loads its content only when its page is opened. The first
 * page starts loading from setupViewPager, and every later page from onPageSelected, using the
 * sub-course id at the same index. When the device is offline and nothing has loaded yet, the
 * noNetworkIcon is shown and tapping it retries.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.fragments.SubCoursesFragment;
import com.symeVex.android.lspPrep.model.Account;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCourses extends AppCompatActivity implements ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Filled only by onResponse, which appends without clearing. Index i matches both the
     * adapter's fragment i and tab i. Retrying through the icon is only possible while the list is
     * still empty.
     */
    List<Account> subCourses = new ArrayList<>();
    /**
     * Rebuilt on every setupViewPager call and read by onPageSelected to find the fragment for a
     * position.
     */
    private TabPagerAdapter adapter;
    String courseName;
    PostRequestTask apiTask;
    ImageView noNetworkIcon;
    /**
     * Holds only the last sub-course parsed; each loop pass overwrites it.
     */
    Account subCourseData;
    TextView headerTitle;
    String courseId;

    TextView emptyText;
    RelativeLayout parentLayout;

    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;

    /**
     * Adds fragments in list order, titling each tab with its sub-course name, so a page position
     * maps directly to an index in subCourses.
     */
    private void setupViewPager(ViewPager viewPager) {
        this.adapter = new TabPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < this.subCourses.size(); i++) {
            SubCoursesFragment subCoursesFragment = new SubCoursesFragment();
            this.adapter.addFragment(subCoursesFragment, this.subCourses.get(i).getSubCourseName());
        }
        // A single tab is switched to fixed mode (TabLayout.MODE_FIXED is 1) so it fills the
        // width, and it gets the header color for its indicator.
        if (this.adapter.getCount() == 1) {
            this.tabLayout.setTabMode(1);
            this.tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.header_color));
        }
        viewPager.setAdapter(this.adapter);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SubCourses", "inside setuppager");

        // ViewPager does not report the initial page through onPageSelected, so the first fragment
        // is told to load here with the first sub-course id.
        if (this.adapter.getCount() > 0) {
            ((SubCoursesFragment) this.adapter.getItem(0)).executeQuery("load", this.subCourses.get(0).getSubCourseId());
        }
    }

    /**
     * Required by OnPageChangeListener; only onPageSelected does any work.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean status) {
        // Only GET_SUBCOURSE is handled, and it also hides the loading overlay; every other
        // request type is ignored.
        switch (requestType) {
            default:
                return;
            case GET_SUBCOURSE:
                CommonUtil.hideLoadingDialog();
                // An empty body shows a generic message and hides the pager.
                if (result.isEmpty()) {
                    this.emptyText.setText("Something went wrong. Please try later");
                    this.emptyText.setVisibility(View.VISIBLE);
                    this.viewPager.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    // A success value of 0 shows the server's message in place of the tabs. Any
                    // other value is read as a data array.
                    if (response.getInt("success") == 0) {
                        this.emptyText.setText(response.getString("message"));
                        this.emptyText.setVisibility(View.VISIBLE);
                        this.viewPager.setVisibility(View.GONE);
                    }
                    else {
                        // Both sub_course_name and sub_course_id are required. If either is
                        // missing, a JSONException takes the crash-report branch below, and that
                        // report adds the course id and the action to the raw response.
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            this.subCourseData = new Account();
                            this.subCourseData.setSubCourseName(item.getString("sub_course_name"));
                            this.subCourseData.setSubCourseId(item.getString("sub_course_id"));
                            this.subCourses.add(this.subCourseData);
                        }
                        this.emptyText.setVisibility(View.GONE);
                    }
                }
                catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    CommonUtil.sendCrashReportSimple(SubCourses.this, CommonUtil.RequestType.GET_SUBCOURSE, result + " course_id=" + this.courseId + ", action=get_sub_course", jsonException);
                    this.emptyText.setText("Something went wrong. Please try later");
                    this.emptyText.setVisibility(View.VISIBLE);
                    this.viewPager.setVisibility(View.GONE);
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // This also runs after a success value of 0, building tabs from the current list,
                // which is empty on a first load, while the pager stays hidden.
                try {
                    setupViewPager(this.viewPager);
                    this.tabLayout.setupWithViewPager(this.viewPager);
                    return;
                }
                catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "sub_courses=", e.toString());
                }
                // Reached only when building the pager threw.
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Skips the call while there is no data. Any exception is logged with a fixed message
            // and not rethrown. For example, selecting page 2 calls executeQuery with
            // subCourses.get(2)'s id on the third fragment.
            if (this.subCourses.size() != 0) {
                ((SubCoursesFragment) this.adapter.getItem(position)).executeQuery("load", this.subCourses.get(position).getSubCourseId());
            }
            return;
        }
        catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "thinfo exception=", "onPageSelected");
        }
    }

    @Override
    public void onClick(View view) {
        // The no-network icon is the retry control.
        if (view.getId() == this.noNetworkIcon.getId()) {
            loadSubCourses();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_courses);
        // The intent must carry course_id and course_name extras. A missing value makes toString
        // throw, and the activity fails to start.
        this.courseId = getIntent().getExtras().get("course_id").toString();
        this.courseName = getIntent().getExtras().get("course_name").toString();

        this.toolbar = findViewById(R.id.common_header);
        setSupportActionBar(this.toolbar);
        // Inflated with no parent because the action bar becomes its owner through setCustomView.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(headerView);

        this.headerTitle = headerView.findViewById(R.id.name);
        this.headerTitle.setText(this.courseName);

        this.parentLayout = findViewById(R.id.parent);
        this.emptyText = findViewById(R.id.subcourses_no_itm_txt);
        this.noNetworkIcon = findViewById(R.id.no_network);
        this.noNetworkIcon.setOnClickListener(this);
        this.tabLayout = findViewById(R.id.courses_tab_layout);
        this.viewPager = findViewById(R.id.courses_viewpager);
        // The listener is registered before the data loads, so page changes made after
        // setupViewPager are always delivered.
        this.viewPager.addOnPageChangeListener(this);
        loadSubCourses();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadSubCourses() {
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "get_sub_course");
            params.add("course_id", this.courseId);
            // The task is kept in a field; the URL, form body and request type all go to its
            // constructor.
            this.apiTask = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtil.RequestType.GET_SUBCOURSE, this);
            CommonUtil.showLoadingOverlay(this, "Loading Courses...", false);
            // The empty text and the retry icon are cleared so that the next reply controls what
            // is shown.
            this.emptyText.setVisibility(View.GONE);
            this.noNetworkIcon.setVisibility(View.GONE);
            this.apiTask.execute(new String[0]);
            return;
        }
        // When offline with no data loaded, only the retry icon is shown. When tabs already exist
        // they stay, and a snackbar reports the lost connection.
        if (this.subCourses.size() == 0) {
            this.emptyText.setVisibility(View.GONE);
            this.noNetworkIcon.setVisibility(View.VISIBLE);
            return;
        }
        CommonUtil.showSnackbar(this.parentLayout, getString(R.string.error_connectivity_details));
    }
}
