/*
 * Builds the home screen at creation time. The toolbar title is the stored name, and the shared
 * ClassroomDatabase instance goes into a static field. If the network is available, a
 * BackgroundUploading job is queued. Then one Button per screen is added to the entries layout, in
 * call order. A button is created only when its flag from SharedPrefs allows it. Each button
 * starts the Intent prepared for it, so extras such as the month and year are fixed when the
 * screen is created. The toolbar menu's logout asks for confirmation, then clears the stored login
 * values, sets user_type to -1, closes this screen and opens LoginActivity.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.backgroundservices.BackgroundUploading;
import com.symeVex.android.lspPrep.barcodemodule.BarcodeBook;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.new_category_design.CategoryDetailModel;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.vocket.VocketMain;

import java.util.Calendar;

/**
 * The home screen of user_type 0: a toolbar with the user's name and one entry per screen, each
 * shown only when the flags stored at login allow it.
 */
public class B2bDashboard extends AppCompatActivity {
    /**
     * Static, so other screens can reach the database this screen opened. It is set in every
     * onCreate.
     */
    public static ClassroomDatabase sharedDatabase;
    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(SharedPrefs.getString(this, "name"));
        setSupportActionBar(toolbar);
        sharedDatabase = ClassroomDatabase.getInstance(this);
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            // Queued with job id 1 and an empty Intent, and only when the network is up at
            // creation. Offline starts queue nothing.
            JobIntentService.enqueueWork(this, BackgroundUploading.class, 1, new Intent());
        }
        // Must be found before the first addEntry call, which adds each button to this layout.
        entries = (LinearLayout) findViewById(R.id.entries);
        addEntry(R.string.analysis_remedial_tests, true, new Intent(this, RemedialTabList.class));
        // The three attendance entries appear only when the stored "attendance" string is exactly
        // "1".
        addEntry(R.string.dashboard_monthly_attendance, "1".equals(SharedPrefs.getString(this, "attendance")), new Intent(this, ViewMonthlyAttendance.class));
        addEntry(R.string.dashboard_user_attendance, "1".equals(SharedPrefs.getString(this, "attendance")), new Intent(this, UserAttendance.class));
        // Calendar months count from 0, hence the +1: March is 2 and is sent as 3.
        addEntry(R.string.dashboard_attendance_calendar, "1".equals(SharedPrefs.getString(this, "attendance")), new Intent(this, ViewAttendance.class).putExtra("month", Calendar.getInstance().get(Calendar.MONTH) + 1).putExtra("year", Calendar.getInstance().get(Calendar.YEAR)));
        addEntry(R.string.dashboard_online_sessions, "1".equals(SharedPrefs.getString(this, "show_online_sesion")), new Intent(this, OnlineSessiosActivity.class));
        addEntry(R.string.dashboard_feedback, true, new Intent(this, FeedbackFormNew.class));
        // The three category entries depend on the integer "cat_assigned" being 1 and all read
        // main_cat_id from SharedPrefs.
        addEntry(R.string.exam_levels, SharedPrefs.getInt(this, "cat_assigned") == 1, new Intent(this, ExamLevels.class).putExtra("main_cat_id", SharedPrefs.getString(this, "main_cat_id")).putExtra("main_cat_name", SharedPrefs.getString(this, "main_cat_name")));
        addEntry(R.string.search_tests, SharedPrefs.getInt(this, "cat_assigned") == 1, new Intent(this, SearchTests.class).putExtra("ischallenge", false).putExtra("key", "").putExtra("main_cat_id", SharedPrefs.getString(this, "main_cat_id")));
        addEntry(R.string.category_page, SharedPrefs.getInt(this, "cat_assigned") == 1, new Intent(this, CategoryDetailModel.class).putExtra("cat_id", SharedPrefs.getString(this, "main_cat_id")).putExtra("cat_name", SharedPrefs.getString(this, "main_cat_name")));
        // Unlike the other flags, this one hides the entry only when the stored value is exactly
        // "no"; any other value shows it.
        addEntry(R.string.assigned_courses, !SharedPrefs.getString(this, "assign_course").equals("no"), new Intent(this, AssignedCourses.class));
        addEntry(R.string.gk_updates, SharedPrefs.getInt(this, "show_gk") == 1, new Intent(this, GkUpdates.class));
        addEntry(R.string.gk_updates_new, SharedPrefs.getInt(this, "show_gk") == 1, new Intent(this, GkUpdatesNew.class));
        addEntry(R.string.notifications, true, new Intent(this, NotificationsNew.class));
        addEntry(R.string.notifications_saved, true, new Intent(this, Notifications.class));
        addEntry(R.string.post_doubt, SharedPrefs.getInt(this, "show_doubt") == 1, new Intent(this, PostDoubtWebView.class).putExtra("action", "post_doubt").putExtra("header_text", getString(R.string.post_doubt)));
        addEntry(R.string.e_books, SharedPrefs.getInt(this, "show_e_book") == 1, new Intent(this, Ebook.class));
        addEntry(R.string.study_material, SharedPrefs.getInt(this, "show_study_material") == 1, new Intent(this, StudyMaterial.class));
        addEntry(R.string.e_vocket, SharedPrefs.getInt(this, "e_vocket") == 1, new Intent(this, VocketMain.class));
        addEntry(R.string.test_history, true, new Intent(this, TestHistory.class));
        addEntry(R.string.test_history_tabs, true, new Intent(this, TestHistoryTabList.class));
        addEntry(R.string.scan_book, SharedPrefs.getInt(this, "show_scan") == 1, new Intent(this, BarcodeBook.class));
        addEntry(R.string.change_password, true, new Intent(this, ChangePassword.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.b2b_dashboard_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            CommonUtil.showAlertDialogWithButtons(this, "Confirm Logout", "Do you really want to logout?", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtil.dismissAlertDialog();
                    // Each of these login-related keys is overwritten with an empty string; other
                    // stored keys, such as the screen flags, are left as they are.
                    for (String key : new String[]{"user_id", "logo", "center_name", "name", "profile_pic", "color", "user_name", "password"}) {
                        SharedPrefs.setString(B2bDashboard.this, key, "");
                    }
                    // user_type -1 is written along with the cleared keys.
                    SharedPrefs.setInt(B2bDashboard.this, "user_type", -1);
                    // This screen is finished before LoginActivity starts, so going back from
                    // login does not return to the dashboard.
                    finish();
                    startActivity(new Intent(B2bDashboard.this, LoginActivity.class));
                }
            }, 2, "Yes", "No");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is created for a hidden entry, so the visible buttons stay in the same order as the
     * calls in onCreate.
     */
    private void addEntry(int title, boolean shown, final Intent intent) {
        if (!shown) {
            return;
        }
        Button entry = new Button(this);
        entry.setText(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the same Intent object each time, with the extras it was given in
                // onCreate.
                startActivity(intent);
            }
        });
        entries.addView(entry);
    }
}
