/*
 * Lists the exam levels of one main category and opens ExamLevelSubCategories for the level the
 * user taps. onCreate sets the category name as the title and calls loadExamLevels, which posts
 * the stored user id, the category id and the ischallenge flag. onResponse receives the reply, and
 * parseExamLevels flattens the exam_levels arrays of every category_exam entry into examLevels and
 * shows them through ExamSummaryAdapter. Positions reported by onItemClick index into examLevels,
 * and its size decides how an offline attempt is shown.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.ExamSummaryAdapter;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.customViews.DividerDecoration;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Tally;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity lists the exam levels of a category.
 */
public class ExamLevels extends AppCompatActivity implements ResponseListener, ExamSummaryAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Holds one Tally per exam level, in server order across all category_exam entries. Each Tally
     * stores the name, the id as its code, total_attempted as its total and total_tests as its
     * count.
     */
    ArrayList<Tally> examLevels;
    ExamSummaryAdapter adapter;
    RecyclerView recyclerView;
    CustomTextviews messageView;
    /**
     * Kept so that loadExamLevels can skip a new request while the previous one is still RUNNING.
     */
    PostRequestTask apiTask;
    RelativeLayout examLevelsLayout;
    ImageView noNetworkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_level);
        Toolbar catHeader = (Toolbar) findViewById(R.id.exm_lvl_header);
        setSupportActionBar(catHeader);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        catHeader.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getIntent().getExtras().getString("main_cat_name"));
        examLevelsLayout = (RelativeLayout) findViewById(R.id.examlevels);

        messageView = (CustomTextviews) findViewById(R.id.noitemfound);
        recyclerView = (RecyclerView)findViewById(R.id.exam_level);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created before loadExamLevels runs, so the offline branch can read its size on the first
        // call.
        examLevels = new ArrayList<Tally>();
        noNetworkView = (ImageView) findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        loadExamLevels();
    }

    @Override
    public void onClick(View view) {
        // Compares view ids so that only taps on the no-network image retry the request.
        int viewId = view.getId();

        if(viewId == noNetworkView.getId()) {
            loadExamLevels();
        }
    }

    /**
     * A success value of 0 hides the list, shows the server's message rendered from HTML, and
     * returns without touching examLevels. Otherwise the exam_levels of each category_exam entry
     * are appended in order, so two categories holding 3 and 2 levels give 5 rows, with the first
     * category's rows first. JSON errors are crash-reported with the raw response. Any error shows
     * the generic message and hides the list.
     */
    private void parseExamLevels(String response, CommonUtil.RequestType requestType) {
        String message = "Something went wrong. Please try later";
        try {
            JSONObject responseObject = new JSONObject(response);
            boolean success = responseObject.getInt("success") != 0;

            if(!success) {
                message = responseObject.getString("message");
                messageView.setText(Html.fromHtml(message));
                messageView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            }

            JSONArray jsonArray = responseObject.getJSONArray("category_exam");
            for (int i = 0; i <jsonArray.length(); i++) {
                 JSONObject mainCatObject = jsonArray.getJSONObject(i);
                 JSONArray examLevelsArray = mainCatObject.getJSONArray("exam_levels");

                for(int j = 0; j < examLevelsArray.length(); j++) {
                    Tally tally = new Tally();
                    JSONObject jsonObject=examLevelsArray.getJSONObject(j);
                    tally.setName(jsonObject.getString("name"));
                    tally.setId(jsonObject.getString("id"));
                    tally.setTotalAttempted(jsonObject.getInt("total_attempted"));
                    tally.setTotalTests(jsonObject.getInt("total_tests"));
                    examLevels.add(tally);
                }
            }
            // Adapter errors are only logged
            try {
                // A new adapter is built over the same examLevels list on each successful parse,
                // and this activity is registered to receive its item taps.
                adapter = new ExamSummaryAdapter(this, examLevels);
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                adapter.setOnItemClickListener(this);
            } catch (Exception e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exam_level=", e.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.sendCrashReportSimple(this, requestType, response, e);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /* Handles exam level tapped */
    @Override
    public void onItemClick(View view, int position) {
        Tally tally = examLevels.get(position);
        Intent intent = new Intent(this, ExamLevelSubCategories.class);
        intent.putExtra("exam_level_id", tally.getId());
        intent.putExtra("exam_level_name", tally.getName());
        intent.putExtra("ischallenge",false);
        intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        intent.putExtra("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean isFromCache) {
        //Hide loading dialog
        CommonUtil.hideLoadingDialog();

        if(response.isEmpty()) {
            String messgae = "Something went wrong. Please try later";
            messageView.setText(messgae);
            messageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        switch (requestType) {
            case EXAM_LEVEL_ID:
                parseExamLevels(response, requestType);
        }
    }

    /* Slide out transition on back */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /* Load Exam Levels */
    public void loadExamLevels() {
        if((apiTask != null) && (apiTask.getStatus() == AsyncTask.Status.RUNNING)){
            return;
        }
        //Query parameters
        FormBody.Builder params = new FormBody.Builder();
        params.add("user_id", SharedPrefs.getString(this, "user_id"));
        params.add("category_id", getIntent().getExtras().getString("main_cat_id"));
        // ischallenge is sent as text, such as "true", and is false when the extra is absent.
        params.add("ischallenge",""+getIntent().getExtras().getBoolean("ischallenge"));
        NetworkChecker nwcheck = NetworkChecker.getInstance(this);
        if(nwcheck.isNetworkAvailable()) {
            apiTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels", params, CommonUtil.RequestType.EXAM_LEVEL_ID , this);
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            CommonUtil.showLoadingDialogNoOutsideCancel(this, "Loading...", apiTask, false);
            apiTask.execute();
        } else {
            if(examLevels.size() > 0){
                CommonUtil.showNoInternetSnackbarNoRetry(examLevelsLayout);
            } else {
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /* Handling home and options */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up button acts as back, including its slide transition. The home action starts the
     * dashboard with CLEAR_TOP and NEW_TASK. Both cases still return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                //  go to home page;
                Intent intent = new Intent(ExamLevels.this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
