/*
 * Shows the user's assigned tests in a ListView. onCreate sets up the toolbar with a custom
 * header, then loadTests posts the "my_assigned_tests" action with the stored user_id, behind a
 * loading dialog. onResponse gets the body back. It shows the server message when success is 0.
 * Otherwise it rebuilds the test list from the data array, using SubCoursesAdapter.toTest, and
 * sets a new TestListAdapter. onResume redraws an existing adapter so the rows pick up state that
 * changed while another screen was open.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SubCoursesAdapter;
import com.symeVex.android.lspPrep.adapter.TestListAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.EventDetails;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tests assigned to the user, in the rows of TestListAdapter (Take Test / Resume / Analysis).
 */
public class MyAssignedTests extends AppCompatActivity implements ResponseListener {
    TextView emptyText;
    ListView testsList;
    /**
     * Cleared and refilled on each successful response, and handed to the new adapter.
     */
    List<EventDetails> tests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_assigned_tests);
        // The toolbar title is hidden in favour of the inflated header, whose name view shows the
        // assigned tests label.
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        ViewGroup customNav = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav);
        ((TextView) customNav.findViewById(R.id.name)).setText(R.string.assigned_tests);
        emptyText = (TextView) findViewById(R.id.no_itm_txt);
        testsList = (ListView) findViewById(R.id.assigned_tests_list);
        // Runs only at creation; onResume redraws the rows but does not fetch again.
        loadTests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows read the resume state from the database, so they are redrawn after a test.
        if (testsList.getAdapter() != null) {
            ((TestListAdapter) testsList.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back, and the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    void loadTests() {
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "my_assigned_tests");
            params.add("user_id", SharedPrefs.getString(this, "user_id"));
            PostRequestTask task = new PostRequestTask(this, CommonUtil.getDomain2Url(this)
                    + "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtil.RequestType.MY_ASSIGNED_TESTS, this);
            // The dialog is tied to the task and is dismissed in onResponse.
            CommonUtil.showLoadingDialog(this, task, "Loading Tests...", false, false);
            task.execute();
        } else {
            // When offline no request is sent, and the empty text shows the connectivity message
            // instead of a list.
            emptyText.setText(R.string.error_connectivity_details);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean status) {
        // The dialog is hidden first, so it is closed on every path below, including errors.
        CommonUtil.hideLoadingDialog();
        try {
            // A failed request delivers "", which is not valid JSON. It lands in the catch and
            // shows the generic error; the status flag is not read.
            JSONObject obj = new JSONObject(result);
            // With success 0 the server message is shown and any list already on screen is left
            // unchanged.
            if (obj.getInt("success") == 0) {
                emptyText.setText(obj.getString("message"));
                emptyText.setVisibility(View.VISIBLE);
                return;
            }
            JSONArray data = obj.getJSONArray("data");
            // Cleared only after the data array has been read, so a response with no "data" array
            // leaves the old list intact.
            tests.clear();
            for (int i = 0; i < data.length(); i++) {
                // An exception while converting one entry jumps to the catch, leaving the list
                // partly refilled and no new adapter set.
                tests.add(SubCoursesAdapter.toTest(data.getJSONObject(i)));
            }
            // A new adapter is set on each success rather than notifying the old one.
            testsList.setAdapter(new TestListAdapter(this, tests));
            emptyText.setVisibility(View.GONE);
        } catch (Exception e) {
            emptyText.setText(R.string.error_somethign_went_wrong);
            emptyText.setVisibility(View.VISIBLE);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "MyAssignedTests", e.toString());
        }
    }
}
