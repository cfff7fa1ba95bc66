/*
 * Shows the logged-in student's batches in a spinner and, once a real batch is picked, lists that
 * batch's faculty as tappable rows. Loading is split into two POST requests to the same service
 * URL: fetchBatches runs from onCreate, and fetchFaculty runs from the spinner callback. Both
 * responses come back through onResponse, which routes on the RequestType to parseBatches or
 * showFaculty. The spinner adapter and the batchNames/batchIds lists share one indexing, with a
 * placeholder at position 0 that onCreate must add before any batch arrives. Tapping a faculty row
 * opens FacultyFeedback with that faculty's name and id.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import okhttp3.FormBody;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.BatchAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.FontType;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.CommonUtil.WidgetType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacultyActivity extends AppCompatActivity implements
        OnClickListener, ResponseListener,
        OnItemSelectedListener
{

    Toolbar     toolbar;
    TextView    headerView;
    TextView    nameView, studentNameView;
    Spinner     batchSpinner;
    /**
     * Parallel lists indexed like the spinner adapter: position n in the spinner maps to
     * batchIds.get(n), and position 0 is the placeholder with id "0".
     */
    ArrayList<String>  batchNames, batchIds;
    BatchAdapter batchAdapter;
    PostRequestTask batchRequest;
    PostRequestTask facultyRequest;
    LinearLayout facultyListLayout;
    /**
     * Rebuilt from scratch on every faculty response, so they only ever hold the faculty of the
     * most recently loaded batch.
     */
    ArrayList<String>  facultyNames, facultyIds;
    /**
     * Overwritten on each loop pass in showFaculty, so after a response they hold the values of
     * the last faculty entry.
     */
    String      facultyName, facultyId;

    /**
     * Parses a batch response and appends each batch after the placeholder in the name list, the
     * id list and the adapter, so all three stay aligned by position.
     */
    public void parseBatches(String response, RequestType currentRequest)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            // A "success" of 0 means the server rejected the request; its "message" is shown and
            // the lists are left unchanged.
            if (jsonObject.getInt("success") == 0)
            {
                CommonUtil.showSimpleAlert(this, "", jsonObject.getString("message"));
            }
            else
            {
                JSONArray jsonArray = jsonObject.getJSONArray("batch");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject studentObject;
                    studentObject = jsonArray.getJSONObject(i);
                    String batchId = studentObject.getString("id");
                    String batchName = studentObject.getString("name");
                    // index 0 holds the "Please Select" placeholder
                    batchNames.add(i+1, batchName);
                    // The first batch in the array (i = 0) lands at index 1, matching adapter item
                    // 1, since the adapter already holds its own placeholder.
                    batchIds.add(i+1, batchId);
                    batchAdapter.addItem(batchName);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A malformed JSON body is reported together with the raw response and the request
            // type; any other exception is only printed.
            CommonUtil.sendCrashReportSimple(this, currentRequest, response, e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ;

    }

    /**
     * Called by PostRequestTask when either request finishes; the loading dialog opened before
     * execute is always hidden first.
     */
    public void onResponse(String response, RequestType currentRequest, boolean isDownload)
    {
        CommonUtil.hideLoadingDialog();

        // An empty body shows an error dialog whose button closes this screen.
        if (response.toString().isEmpty())
        {
            CommonUtil.showAlertDialog(this, "Error", "Something went wrong. Please try later", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CommonUtil.alertDialog.dismiss();
                    finish();
                }
            }, 1);
        }
        else
        {
            // Only the two request types this screen sends are handled; any other type is ignored.
            switch (currentRequest)
            {

                case STUDENT_BATCH      :
                    parseBatches(response, currentRequest);
                    break;
                case FACULTY_LIST       :
                    showFaculty(response);
                    break;

            }
        }
    }

    /**
     * Posts the chosen batch id with the stored user id; the answer arrives in onResponse as
     * FACULTY_LIST.
     */
    public void fetchFaculty(String batchId)
    {
        FormBody.Builder requestParams;
        requestParams = new FormBody.Builder();
        requestParams.add("action", "student_faculty");
        requestParams.add("user_id",SharedPrefs.getString(this,"user_id"));
        requestParams.add("batch_id",batchId);
        facultyRequest = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", requestParams, RequestType.FACULTY_LIST, this);
        // Without a network the task is built but never run, and only a toast tells the user.
        if (NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            CommonUtil.showLoadingDialog(this, facultyRequest, "Please wait...", false, false);
            facultyRequest.execute(new String[0]);
            return ;
        }
        else
        {
            CommonUtil.showToast(this, getString(R.string.error_connectivity_details));
            return ;
        }
    }

    /**
     * Builds one row per faculty member under a 1-pixel divider. Rows from a previously chosen
     * batch are removed first.
     */
    public void showFaculty(String response)
    {
        try
        {
            facultyListLayout.removeAllViews();
            JSONArray jsonArray;
            JSONObject jsonObject = new JSONObject(response);
            // On a "success" of 0 the old rows are already gone, so the list stays empty while the
            // message is shown.
            if (jsonObject.getInt("success") == 0)
            {
                CommonUtil.showSimpleAlert(this, "", jsonObject.getString("message"));
            }
            else
            {
                jsonArray = jsonObject.getJSONArray("faculty");
                facultyNames = new ArrayList<String>();
                facultyIds = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    TextView fName;
                    // Each faculty entry gets its own inflated row; the name view inside it
                    // carries the display text and, as its tag, the faculty id.
                    View v1 = this.getLayoutInflater().inflate(R.layout.staffname, null);
                    fName = (TextView)v1.findViewById(R.id.fac_name);
                    JSONObject staffObject = jsonArray.getJSONObject(i);
                    facultyId =staffObject.getString("id");
                    facultyName = staffObject.getString("name");
                    fName.setText(facultyName);
                    facultyNames.add(facultyName);
                    facultyIds.add(facultyId);
                    fName.setTag(facultyId);
                    CommonUtil.applyTypeface(this, fName, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
                    View v2 = new View(this);
                    ViewGroup.LayoutParams vparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    v2.setLayoutParams(vparam);
                    int grey = ContextCompat.getColor(this, R.color.black);
                    v2.setBackgroundColor(grey);
                    // Passes "nameselected" and "facid" extras, which FacultyFeedback.onCreate
                    // reads back to label the screen and fill the faculty_id field of its post.
                    v1.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            String nameselected = ((TextView)view).getText().toString();
                            String facid = (String)view.getTag();
                            Intent intent = new Intent(FacultyActivity.this,FacultyFeedback.class);
                            intent.putExtra("nameselected", nameselected);
                            intent.putExtra("facid", facid);
                            startActivity(intent);
                        }
                    });
                    // The divider is added before the row, so two faculty give four children in
                    // the order divider, row, divider, row.
                    facultyListLayout.addView(v2);
                    facultyListLayout.addView(v1);

                }

            }

        }
        catch (Exception e)
        {
            // Any failure, JSON or otherwise, ends in a generic alert; rows added before the
            // failure stay on screen.
            e.printStackTrace();
            CommonUtil.showSimpleAlert(this, "", "Something went wrong. Please try later");
        }
    }


    /**
     * Posts the stored user id with action "student_batch"; the answer arrives in onResponse as
     * STUDENT_BATCH.
     */
    public void fetchBatches()
    {
        FormBody.Builder requestParams;
        requestParams = new FormBody.Builder();
        requestParams.add("action", "student_batch");
        requestParams.add("user_id",SharedPrefs.getString(this, "user_id"));
        batchRequest = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", requestParams, RequestType.STUDENT_BATCH, this);
        if (NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            CommonUtil.showLoadingDialog(this, batchRequest, "Please wait...", false, false);
            batchRequest.execute(new String[0]);
        }
        else
        {
            CommonUtil.showToast(this, getString(R.string.error_connectivity_details));
        }
    }

    public void onClick(View view)
    {
        switch(view.getId())
        {
            default:
                break;
        }
    }

    /**
     * Sets up the toolbar with a custom header, seeds the batch spinner with its placeholder, and
     * then starts the batch download.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        ActionBar actionBar;
        super.onCreate(savedInstanceState);
          setContentView(R.layout.staff_member);

        toolbar = (Toolbar)findViewById(R.id.faculty_header);
        setSupportActionBar(toolbar);
        // The inflated header layout becomes the action bar's custom view, so its "name" view is
        // the one titled "Feedback" rather than the view of the same id in the content layout.
        ViewGroup root = (ViewGroup)this.getLayoutInflater().inflate(R.layout.header, null);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(root);
        headerView = (TextView)root.findViewById(R.id.name);
        headerView.setText("Feedback");
        headerView.setVisibility(View.VISIBLE);

        // Looked up in the activity's content, which is a different view from headerView even
        // though both use the same id.
        nameView = (TextView)findViewById(R.id.name);
        studentNameView = (TextView)findViewById(R.id.sname);
        TextView batchView1 = (TextView)findViewById(R.id.batch);
        batchSpinner = (Spinner)findViewById(R.id.batchspinner);

        facultyListLayout = (LinearLayout)findViewById(R.id.faculty_list);

        studentNameView.setText(SharedPrefs.getString(this, "name"));
        CommonUtil.applyTypeface(this, headerView, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, nameView, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, studentNameView, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
        // The placeholder entries must be added before fetchBatches, because parseBatches inserts
        // each batch at index i + 1 and relies on index 0 being present.
        batchSpinner.setOnItemSelectedListener(this);
        batchAdapter = new BatchAdapter(this);
        batchNames = new ArrayList<String>();
        batchNames.add("Please Select");
        batchIds = new ArrayList<String>();
        batchIds.add("0");
        batchAdapter.addItem("Select Batch");
        batchSpinner.setAdapter(batchAdapter);

        // Runs last so the adapter and lists are ready when the response arrives.
        fetchBatches();
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {

        batchSpinner.setSelection(pos);
        // Position 0 maps to id "0", the placeholder, so choosing it sends no request; any real
        // batch triggers a faculty request.
        if (!batchIds.get(pos).equalsIgnoreCase("0"))
        {
            fetchFaculty(batchIds.get(pos));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // Falls back to the placeholder position when the spinner reports no selection.
        batchSpinner.setSelection(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow acts like back; the result of the superclass call is still returned.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume()
    {
        super.onResume();

    }


}
