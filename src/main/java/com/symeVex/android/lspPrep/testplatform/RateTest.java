/*
 * Asks the user to rate a finished test from one to five stars with an optional comment, then
 * opens GeneralAnalysis for that test. Saving stores the rating and comment in the local test_info
 * row for test_id and posts them with the user and attempt ids through PostRequestTask, whose
 * reply comes back to onResponse; only a success reply moves on. Skipping writes "NA" into the
 * same row and goes to the analysis right away. onRatingChanged keeps the label and smiley in step
 * with the stars, and the extras of the launching intent supply the test name, ids and flags that
 * are passed on.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.FontType;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.CommonUtil.WidgetType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTest extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, ResponseListener,
        RatingBar.OnRatingBarChangeListener {
    RatingBar ratingBar;
    TextView ratingText;
    Toolbar toolbar;
    RelativeLayout rootLayout;
    TextView skipText, testNameText;
    Button saveButton;
    ImageView ratingImage;
    /**
     * comment is filled from the edit box on each save press and read later by submitRating,
     * including when it is called from the confirmation dialog.
     */
    String comment, testId;
    ScrollView scrollView;
    EditText commentEdit;
    TextView charCountText;
    /**
     * Copied from the bar on each save press; submitRating sends this stored value, not the bar's
     * current one.
     */
    float rating = 0f;
    /**
     * Parallel to ratingLabels: index 0 stands for one star, up to index 4 for five stars.
     */
    int[] smileyIcons = {R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5};
    String[] ratingLabels = {"Poor", "Not Good", "Average", "Good", "Great"};
    private final TextWatcher commentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter updates only up to 250 characters; past that it keeps showing its last
            // value.
            if (s.length() <= 250)
                charCountText.setText(String.valueOf(s.length()) + "/250");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Back presses do nothing, so the screen is left through the save, skip or reply paths that
     * call finish.
     */
    @Override
    public void onBackPressed() {
        // Nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_test);

        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        saveButton = (Button) findViewById(R.id.save_rating);
        CommonUtil.applyTypeface(this, saveButton, WidgetType.BUTTON,
                FontType.CALIBRI, 0);
        ratingBar = (RatingBar) findViewById(R.id.qual_rel);
        ratingBar.setOnRatingBarChangeListener(this);
        skipText = (TextView) findViewById(R.id.skip_rating);
        rootLayout = (RelativeLayout) findViewById(R.id.rate_test);
        commentEdit = (EditText) findViewById(R.id.comment_test);
        charCountText = (TextView) findViewById(R.id.comment_char_count);
        ratingText = (TextView) findViewById(R.id.rating_text);
        ratingImage = (ImageView) findViewById(R.id.rate_img);
        ratingImage.setVisibility(View.GONE);
        CommonUtil.applyTypeface(this, skipText, WidgetType.TEXTVIEW,
                FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, charCountText, WidgetType.TEXTVIEW,
                FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, commentEdit, WidgetType.EDITTEXT,
                FontType.CALIBRI, 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle("Rate this test");

        testNameText = (TextView) findViewById(R.id.test_name);
        // Requires the launching intent to carry extras; test_name is shown here and passed on to
        // the analysis.
        testNameText.setText(getIntent().getExtras().getString("test_name"));

        saveButton.setOnClickListener(this);
        skipText.setOnClickListener(this);

        commentEdit.addTextChangedListener(commentWatcher);
        // testId keys both the local test_info update and the analysis intent.
        testId = getIntent().getStringExtra("test_id");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press shows this toast and returns false without calling the default handler.
        CommonUtil.showToast(this, "Please rate this test to continue.");
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        float x = ev.getX();
        if (v.getId() == R.id.qual_rel) {

            // Maps the touch x to a whole star: at half the width, 0.5 * 5 = 2.5 is truncated to
            // 2, and adding 1 gives 3 stars.
            int ratingValue = (int) ((x / ratingBar.getWidth()) * 5) + 1;
            ratingBar.setRating(ratingValue);
        }
        // Returning false lets the bar handle the touch as usual.
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_rating:
                rating = ratingBar.getRating();
                comment = commentEdit.getText().toString().trim();
                // The float rating is rounded for the checks below: 0.4 gives 0 and 0.5 gives 1.
                int intRating = Math.round(rating);
                // Both halves of this test need a rounded rating of 0 or less, so a missing rating
                // blocks saving whatever the comment holds.
                if ((intRating <= 0 && comment.length() <= 0) ||
                        (intRating <= 0 && comment.length() > 0)) {
                    CommonUtil.showSimpleAlert(this, "", "Please rate this test to continue");
                    CommonUtil.showToast(this, getString(R.string.error_star_rating));
                } else if (intRating > 0 && intRating <= 3 && comment.length() < 10) {
                    // A rating that rounds to 1 to 3 with a comment under 10 characters asks for
                    // confirmation; Yes submits and then dismisses the shared
                    // CommonUtil.alertDialog.
                    CommonUtil.showAlertDialogWithButtons(this, "Confirmation", "Are You sure you want to submit without feedback?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitRating();
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 2, "Yes", "No");

                } else if (rating <= 3 && comment.length() >= 9 || rating > 3) {
                    // Reached once the rating rounds above 0 and the short-comment case did not
                    // apply; the raw float is compared here, so a rating of 4 submits at once
                    // whatever the comment.
                    submitRating();
                }

                break;
            case R.id.skip_rating:
                // Skipping is refused offline, with a snackbar and no local change.
                if (!CommonUtil.isNetworkAvailable(RateTest.this)) {
                    CommonUtil.showNoInternetSnackbarNoRetry(rootLayout);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("rating", "NA");
                    values.put("comment", "NA");
                    // The test id is quoted with sqlEscapeString and matched with LIKE; a null
                    // testId becomes the text "null" through String.valueOf.
                    CommonUtil.getDatabase(RateTest.this).update("test_info", values,
                            "test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)), null);

                    Intent analysisIntent = new Intent(RateTest.this, GeneralAnalysis.class);
                    analysisIntent.putExtra("test_id", testId);
                    analysisIntent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                    // The analysis receives the current date as month abbreviation, day and year,
                    // in the device's default locale.
                    analysisIntent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                    analysisIntent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                    analysisIntent.putExtra("no_entry_in_database", false);
                    analysisIntent.putExtra("boolFlag", false);
                    analysisIntent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean
                            ("show_sectional_analysis"));
                    analysisIntent.putExtra("lang",getIntent().getExtras().getInt("lang"));
                    analysisIntent.putExtra("main_cat_id",SharedPrefs.getString(RateTest.this,"main_cat_id"));
                    analysisIntent.putExtra("main_cat_name",getIntent().getExtras().getString("main_cat_name"));
                    // CLEAR_TOP closes activities above an existing GeneralAnalysis in the task,
                    // and finish then closes this screen as well.
                    analysisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(analysisIntent);
                    finish();
                }
                break;
        }
    }

    void submitRating() {
        // The float is sent as text, so 4 stars becomes "4.0".
        String rating = String.valueOf(this.rating);
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            ContentValues values = new ContentValues();
            values.put("rating", rating);
            values.put("comment", comment);
            // The local row is updated before the request, so it keeps the new rating even if the
            // server reply fails.
            CommonUtil.getDatabase(RateTest.this).update("test_info", values,
                    "test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)), null);
            FormBody.Builder requestParam = new FormBody.Builder();
            String req_URL = CommonUtil.getDomain1Url(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_rating";
            // test_id is read from the extras again here, while the local update uses the testId
            // field; both come from the same extra.
            requestParam.add("test_id", getIntent().getExtras().getString("test_id"));
            requestParam.add("category_id", SharedPrefs.getString(this,"main_cat_id"));
            requestParam.add("user_id", SharedPrefs.getString(this,"user_id"));
            requestParam.add("ttakenid", getIntent().getExtras().getString("ttakenId"));
            requestParam.add("rating", rating);
            requestParam.add("comment", comment);

            PostRequestTask post = new PostRequestTask(this, req_URL, requestParam,
                    RequestType.TEST_TYPE, this);
            // The form is hidden while the request runs; onResponse shows it again on a failure or
            // an empty reply.
            scrollView.setVisibility(View.GONE);
            CommonUtil.showLoadingDialog(this, post,
                    "Loading..", false, false);
            post.execute();
        } else {
            CommonUtil.showNoInternetSnackbarNoRetry(rootLayout);
        }
    }

    @Override
    public void onResponse(String response, RequestType requestType, boolean is_response_from_cache_server) {
        // Closes the loading dialog opened in submitRating, whatever the outcome.
        CommonUtil.hideLoadingDialog();
        if (!response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("success") == 1) {
                    // Html.fromHtml turns the server's markup message into plain text for the
                    // toast.
                    String message = "" + Html.fromHtml(jsonObject.getString("message"));
                    CommonUtil.showToast(RateTest.this, message);

                    // Carries the same extras as the skip path, so the analysis opens the same way
                    // after a save.
                    Intent analysisIntent = new Intent(RateTest.this, GeneralAnalysis.class);
                    analysisIntent.putExtra("test_id", testId);
                    analysisIntent.putExtra("main_cat_id",SharedPrefs.getString(RateTest.this,"main_cat_id"));
                    analysisIntent.putExtra("main_cat_name",getIntent().getExtras().getString("main_cat_name"));
                    analysisIntent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                    analysisIntent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean
                            ("show_sectional_analysis"));
                    analysisIntent.putExtra("no_entry_in_database", false);
                    analysisIntent.putExtra("boolFlag", false);
                    analysisIntent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                    analysisIntent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                    analysisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(analysisIntent);
                    finish();
                } else {
                    // A non-success reply shows the form again, with the server's message, so the
                    // user can try again.
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtil.showToast(RateTest.this, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON closes the screen without opening the analysis.
                finish();
            }
        } else {
            // An empty reply shows the form again with a generic snackbar.
            scrollView.setVisibility(View.VISIBLE);
            String message = "Something went wrong. Please try later";
            CommonUtil.showSnackbar(rootLayout, message);
        }

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        try {
            // Rating 0 clears the smiley. Ratings above 0 index the label and icon arrays with the
            // value minus 1 (at least 0), and half stars are truncated, so 2.5 shows "Not Good".
            if (rating <= 0) {
                ratingText.setText("Rate Us");
                ratingImage.setImageDrawable(null);
                ratingImage.setVisibility(View.GONE);
            } else {
                ratingText.setText(ratingLabels[Math.max((int) rating - 1, 0)]);
                ratingImage.setVisibility(View.VISIBLE);
                ratingImage.setImageResource(smileyIcons[Math.max((int) rating - 1, 0)]);
            }
        } catch (Exception e) {
            // On any failure only the label is reset; the smiley keeps its previous state.
            CommonUtil.logMessage(LogLevel.ERROR, "FeedbackFormNew", Log.getStackTraceString(e));
            ratingText.setText("Rate Us");
        }
    }
}
