/*
 * Shows the signed-in user's leave records in a list fetched from a server. onCreate wires the
 * views, attaches an empty adapter and calls handleAction("load"). That call posts the stored
 * user_id through a PostRequestTask while a loading dialog is shown. The reply comes back to
 * onResponse, because this activity is the task's ResponseListener. onResponse turns the "details"
 * array into PersonName objects and swaps in a new adapter, or it shows a server message instead.
 * Tapping the no-network image or the message view runs the load again, and applyLeave leaves this
 * screen for TutorApplyLeave.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.LeaveRecordRecyclerAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.customViews.DividerDecoration;
import com.symeVex.android.lspPrep.model.PersonName;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveStatus extends AppCompatActivity implements ResponseListener , View.OnClickListener
{
    String leaveUrl;
    RecyclerView recyclerView;
    LeaveRecordRecyclerAdapter adapter;
    /**
     * Backing list for the adapter. A successful response replaces it with a fresh list rather
     * than filling the old one.
     */
    List<PersonName> leaveRecords;
    PostRequestTask requestTask;
    ImageView noNetworkView;
    /**
     * Form parameters for the most recent load request, rebuilt on every load.
     */
    FormBody.Builder params;
    TextView messageView;
    TextView emptyView;
    /**
     * Only the "load" action, matched case-insensitively, does anything; any other argument is
     * ignored. The message view is hidden first so that a retry starts without the last error
     * showing.
     */
    private void handleAction(String arg)
    {
        if(arg.equalsIgnoreCase("load"))
        {
            messageView.setVisibility(View.GONE);

            // With a network, the request is sent and the list is shown; without one, the
            // clickable no-network image replaces the list so the user can retry.
            if (NetworkChecker.getInstance(this).isNetworkAvailable())
            {
                leaveUrl = CommonUtil.getDomain2Url(this) + "/app/k12/K12_TA.php/leave_record";

                params = new FormBody.Builder();
                params.add("user_id", SharedPrefs.getString(this, "user_id"));

                // The RequestType tag and this listener route the reply to onResponse, which hides
                // the loading dialog opened on the next line.
                requestTask = new PostRequestTask(this, leaveUrl, params, CommonUtil.RequestType.SERVICE_LEAVE_RECORDS,this);
                CommonUtil.showLoadingDialog(this,requestTask,"Loading...",false, false);
                requestTask.execute();

                // The list is made visible before any reply arrives, so the previous records or
                // the empty list stay on screen while loading.
                noNetworkView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                noNetworkView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The reply leads to one of three outcomes: an empty string shows the message view, a success
     * response rebuilds the list, and any other reply with "success" equal to 0 shows the empty
     * view.
     */
    @Override
    public void onResponse(String arg, CommonUtil.RequestType requestType, boolean fromCache)
    {
        CommonUtil.hideLoadingDialog();

        // An empty reply counts as a failure. The clickable message view is shown, and both the
        // list and the empty view are hidden.
        if(arg.isEmpty())
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(Html.fromHtml(CommonUtil.getMessageFromJson(arg)));
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            if(CommonUtil.isSuccessResponse(arg))
            {
                leaveRecords = new ArrayList<>();
                PersonName personalDetail;

                try
                {
                    JSONObject jObject = new JSONObject(arg);
                    // getJSONArray throws if "details" is missing; the catch below then leaves the
                    // list as it was.
                    JSONArray jsonArray = jObject.getJSONArray("details");

                    JSONObject jObject2;
                    for(int i=0; i< jsonArray.length(); i++)
                    {
                        personalDetail = new PersonName();
                        jObject2 = jsonArray.getJSONObject(i);

                        // Each field is copied only when its key is present, so a record missing a
                        // key keeps the PersonName default for that field.
                        if(jObject2.has("fromdate")){
                        personalDetail.setFromDate(jObject2.getString("fromdate"));}

                        if(jObject2.has("todate")){
                        personalDetail.setToDate(jObject2.getString("todate"));}

                        if(jObject2.has("status")){
                        personalDetail.setStatus(jObject2.getString("status"));}

                        if(jObject2.has("reason")){
                        personalDetail.setReason(jObject2.getString("reason"));}

                        if(jObject2.has("batch_name")){
                        personalDetail.setBatchName(jObject2.getString("batch_name"));}

                        if(jObject2.has("status_val")){
                        // getInt throws for a value that cannot be read as a number, which ends
                        // parsing of every later record as well.
                        personalDetail.setStatusValue(jObject2.getInt("status_val"));}

                        if(jObject2.has("month")){
                        personalDetail.setMonth(jObject2.getString("month"));}

                        leaveRecords.add(personalDetail);
                    }

                    // With zero records no adapter is swapped in, so the adapter set in onCreate
                    // or by an earlier load stays in place.
                    if(!leaveRecords.isEmpty())
                    {
                        // A new adapter is bound to the freshly built list, and the layout manager
                        // is set again with it.
                        adapter = new LeaveRecordRecyclerAdapter(this,leaveRecords);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));

                        // Adds a divider drawn with R.drawable.line between rows.
                        RecyclerView.ItemDecoration itemDecoration = new DividerDecoration(ContextCompat.getDrawable(this,R.drawable.line),false,false);
                        recyclerView.addItemDecoration(itemDecoration);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    JSONObject jObject = new JSONObject(arg);

                    // Only a "success" of 0 shows the empty view with the server's message. Other
                    // values change nothing, and a missing key throws into the catch.
                    if(jObject.getInt("success") == 0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(Html.fromHtml(CommonUtil.getMessageFromJson(arg)));
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * finish() runs before TutorApplyLeave starts, so pressing back there does not return to this
     * screen. When offline, a warning snackbar is anchored on the list instead.
     */
    public void applyLeave(View view)
    {
        if(CommonUtil.isNetworkAvailable(this))
        {
            finish();
            Intent applyLeave = new Intent(this,TutorApplyLeave.class);
            startActivity(applyLeave);
        }
        else
            CommonUtil.showWarningSnackbar(recyclerView, NetworkStatus.networkUnavailableMessage);
    }

    @Override
    public void onClick(View v)
    {
        // Both the no-network image and the message view act as retry targets and rerun the load.
        if(v.getId() == noNetworkView.getId() || v.getId() == messageView.getId())
        {
            handleAction("load");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noNetworkView = (ImageView) findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        messageView = (TextView) findViewById(R.id.message);

        // An empty adapter is attached up front so the RecyclerView has one before any data
        // arrives.
        leaveRecords = new ArrayList<>();
        adapter = new LeaveRecordRecyclerAdapter(this, leaveRecords);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts the first load as soon as the screen is created.
        handleAction("load");

        Button applyLeave = (Button) findViewById(R.id.applyLeave);
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up acts as back. The method returns true for every item, so the menu event is always
        // consumed here.
        if (item.getItemId() == android.R.id.home)
        {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
