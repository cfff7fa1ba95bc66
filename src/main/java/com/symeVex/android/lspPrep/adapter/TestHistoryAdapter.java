/*
 * Lists the user's past test attempts and opens a result screen for each one; it also receives a
 * server response and a download callback for a report file. Rows are appended one at a time with
 * addTest and all removed with clearTests, and each change redraws the whole list. A row's button
 * opens either a web view of the analysis link or the native analysis screen, chosen by the
 * record's handle, and only when a network is available. onResponse and onDownloadFinished both
 * use pendingPosition: the PDF response names the file after that row, and a finished download
 * restyles actionButton and marks that row's report as downloaded.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.model.PersonRecord;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.FileDownloadTask;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.TestHistoryViewHolder> implements ResponseListener, FileDownloadTask.DownloadCallback {

    /**
     * Starts empty; rows come only from addTest.
     */
    List<PersonRecord> testHistory = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    /**
     * Holds the message from the last report request that failed.
     */
    String errorMessage;
    /**
     * onResponse and onDownloadFinished read these two fields to know which row and which button a
     * report download belongs to.
     */
    View actionButton;
    int pendingPosition;
    ClassroomDatabase dbHelper;

    public TestHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CommonUtil.getExternalFilePath(context, SharedPrefs.getString(context, "user_id"), "");
        // The database helper is looked up once and used in click handling to check whether test
        // data is stored for the current user.
        dbHelper = CommonUtil.getDatabase(context);
    }

    @Override
    public TestHistoryAdapter.TestHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.test_history_list_row, parent, false);
        return new TestHistoryAdapter.TestHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TestHistoryAdapter.TestHistoryViewHolder holder, int position) {
        holder.testName.setText(testHistory.get(position).getTestName());
        holder.date.setText("Attempted on : " + testHistory.get(position).getAddedDate());
        // getScore must not be null; an empty score hides the score line.
        if(testHistory.get(position).getScore().isEmpty()){
            holder.scoreCardTime.setVisibility(View.GONE);
        }else{
            holder.scoreCardTime.setVisibility(View.VISIBLE);
            holder.scoreCardTime.setText("Score : " + testHistory.get(position).getScore());
        }
        holder.testType.setText(testHistory.get(position).getTestType());
        // Challenge tests, matched ignoring case, label the button "Scorecard" and all others
        // "Analysis". Colour and background are reset on every bind so a recycled button never
        // keeps another row's styling.
        holder.downloadButton.setText(testHistory.get(position).getTestType().equalsIgnoreCase("Challenge") ? "Scorecard" : "Analysis");
        holder.downloadButton.setTextColor(Color.WHITE);
        holder.downloadButton.setBackgroundResource(R.drawable.green_btn_states);
        // The handler captures the bound position and reads the record at that index when the
        // button is tapped.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast is shown and no screen is opened.
                if (!CommonUtil.isNetworkAvailable(context)) {
                    CommonUtil.showToast(context, "No internet connection!");
                } else {
                    Intent intent;
                    // A handle of 0 shows the analysis link in the web view; any other handle
                    // opens GeneralAnalysis with ids, category, language and flags.
                    if(testHistory.get(position).getHandle() == 0) {
                        intent = new Intent(context, TestPlatformWebView.class);
                        intent.putExtra("link", testHistory.get(position).getAnalysisLink());
                        intent.putExtra("header_text", testHistory.get(position).getTestName());
                        intent.putExtra("is_header", testHistory.get(position).getIsHeader());
                    }else{
                        intent = new Intent(context, GeneralAnalysis.class);
                        intent.putExtra("test_id", testHistory.get(position).getTestId());
                        intent.putExtra("ttakenId", testHistory.get(position).getTestTakenId());
                        intent.putExtra("boolFlag", false);
                        intent.putExtra("testattempted", "");
                        intent.putExtra("main_cat_id", testHistory.get(position).getCategoryId());
                        intent.putExtra("main_cat_name", testHistory.get(position).getCategoryName());
                        intent.putExtra("lang", testHistory.get(position).getLang());

                        // Counts test_json rows for this test id and the current user, with both
                        // values escaped and quoted by sqlEscapeString before they are joined into
                        // the where clause. A count of 0 sends no_entry_in_database as true.
                        if (dbHelper.countRows("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testHistory.get(position).getTestId())) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefs.getString(context, "user_id")))) > 0) {
                            intent.putExtra("no_entry_in_database", false);
                        } else {
                            intent.putExtra("no_entry_in_database", true);
                        }

                        // Sectional analysis is offered only for two or more sections; 0 or 1
                        // sends false.
                        if (testHistory.get(position).getSectionCount() > 1) {
                            intent.putExtra("show_sectional_analysis", true);
                        } else {
                            intent.putExtra("show_sectional_analysis", false);
                        }
                        // "lang" and "test_id" are put a second time. A later putExtra with the
                        // same key replaces the earlier value, so test_id reaches the screen as a
                        // string, not as the number put above.
                        intent.putExtra("test_name", testHistory.get(position).getTestName());
                        intent.putExtra("date", testHistory.get(position).getAddedDate());
                        intent.putExtra("isMock", testHistory.get(position).getIsMock());
                        intent.putExtra("lang", testHistory.get(position).getLang());
                        intent.putExtra("test_id",testHistory.get(position).getTestId()+"");
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Adds one record and then redraws every row, so adding n records triggers n full redraws.
     */
    public void addTest(PersonRecord object) {
        testHistory.add(object);
        this.notifyDataSetChanged();
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean hasError) {
        CommonUtil.hideLoadingDialog();
        switch (requestType) {
            case GET_PDF_LINK:
                // An empty body shows a generic error dialog whose button dismisses the shared
                // alert dialog.
                if (response.toString().isEmpty()) {
                    CommonUtil.showAlertDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // A "success" of 0 means failure and shows the server's message. Any other
                        // value reads "link", saves it under "link" in shared prefs, and starts
                        // the download if a network is available.
                        boolean status = responseObject.getInt("success") == 0;
                        if(status){
                            errorMessage = responseObject.getString("message");
                            CommonUtil.showSimpleAlert(context, "Error!!", errorMessage);
                        }else{
                        String pdfLink = responseObject.getString("link");
                        SharedPrefs.setString(context, "link", pdfLink);
                        if (NetworkChecker.getInstance(this.context).isNetworkAvailable()) {
                            FileDownloadTask task = new FileDownloadTask(context);
                            // Registers this adapter so the download result comes back through
                            // onDownloadFinished.
                            task.setCallback((FileDownloadTask.DownloadCallback) TestHistoryAdapter.this);
                            // The file is named after the row's test taken id, the name the
                            // history list looks for: "Test-Report_<test_taken>.pdf".
                            task.execute(pdfLink, "Test-Report_" + testHistory.get(pendingPosition).getTestTakenId() + ".pdf");
                        } else {
                            CommonUtil.showSimpleAlert(context, "Network Error", this.context.getString(R.string.error_connectivity_details));
                        }
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendCrashReportSimple(context, requestType, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    public void onDownloadFinished(boolean hasError) {
        if (actionButton == null) return;
        ((Button) actionButton).setText("View");
        ((Button) actionButton).setTextColor(Color.BLACK);
        ((Button) actionButton).setBackgroundResource(R.drawable.new_gray_btn_states);
        testHistory.get(pendingPosition).setReportDownloaded(1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return testHistory.size();
    }

    public void clearTests() {
        testHistory.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class TestHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView testName, scoreCardTime, date, testType;
        Button downloadButton;

        public TestHistoryViewHolder(View itemView) {
            super(itemView);
            testName = itemView.findViewById(R.id.test_name);
            scoreCardTime = itemView.findViewById(R.id.score_card_time);

            date = itemView.findViewById(R.id.date);
            testType = (TextView)itemView.findViewById(R.id.test_type);
            downloadButton = itemView.findViewById(R.id.download_btn);
        }
    }

}
