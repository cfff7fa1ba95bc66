/*
 * Collects a one-to-five star rating with an optional written comment and posts it to the server.
 * Moving the rating bar updates a label and a smiley image from two parallel five-entry arrays.
 * Pressing submit runs validateRating, then submitFeedback builds the POST parameters and runs a
 * PostRequestTask whose reply comes back through onResponse. A successful reply opens a dialog whose
 * positive button is routed back to onClick, which dismisses the dialog and closes the screen. The
 * label shown at submit time is sent as the title, so it follows whatever the rating listener last
 * set.
 */
package com.symeVex.android.lspPrep.classes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormNew extends AppCompatActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, ResponseListener {

    RatingBar ratingBar;
    TextView ratingText;
    EditText messageInput;
    Button submitButton;
    LinearLayout parentLayout;
    FormBody.Builder requestParams;
    PostRequestTask feedbackTask;
    /**
     * Entry n-1 belongs to an n-star rating, so both arrays need exactly five entries to cover
     * every whole-star rating; onRatingChanged indexes them with the truncated rating.
     */
    String[] ratingLabels = {"Poor", "Not Good", "Average", "Good", "Great"};
    int[] smileyIcons = {R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5};
    ImageView rateImage;

    /**
     * Only the "send" action builds a fresh request, and onClick always passes "send". The task
     * gets this activity as its listener, so the server reply arrives in onResponse.
     */
    private void submitFeedback(String action) {
        if (action.equalsIgnoreCase("send")) {
            requestParams = new FormBody.Builder();
            requestParams.add("action", "feedback");
            requestParams.add("student_id", SharedPrefs.getString(this, "user_id"));
            requestParams.add("user_type", SharedPrefs.getInt(this, "user_type") + "");
            // The float rating is truncated before sending, so 4.5 would be sent as "4".
            requestParams.add("rating", (int) ratingBar.getRating() + "");
            // Sends the visible label as the title, e.g. "Good" for four stars, as set by
            // onRatingChanged.
            requestParams.add("title", ratingText.getText().toString());
            requestParams.add("comment", messageInput.getText().toString());
            feedbackTask = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", requestParams, CommonUtil.RequestType.POST_FEEDBACK, this);
        }
        // The progress dialog opens before execute and is closed by the first line of onResponse;
        // when offline nothing is sent and only a snackbar appears.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            CommonUtil.showLoadingDialog(this, feedbackTask, "Loading...", false, false);
            feedbackTask.execute();
        } else {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
        }
    }

    /**
     * Rejects zero stars, and for one to three stars also rejects a blank or whitespace-only
     * comment. For example, three stars with "  " fails, while four stars with no text passes.
     */
    private boolean validateRating() {
        if (ratingBar.getRating() == 0) {
            CommonUtil.showSnackbarWithDuration(parentLayout, getString(R.string.error_star_rating), true);
            return false;
        }
        // Ratings of three stars or less require a written suggestion
        if (ratingBar.getRating() <= 3 && messageInput.getText().toString().trim().isEmpty()) {
            CommonUtil.showSnackbarWithDuration(parentLayout, "Please write your suggestion", true);
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean internalError) {
        CommonUtil.hideLoadingDialog();
        // The reply is handled when internalError is set or the device reports a network;
        // otherwise only the connectivity snackbar is shown.
        if (internalError || CommonUtil.isNetworkAvailable(this)) {
            if (result.isEmpty()) {
                CommonUtil.showSimpleAlert(this, "Error", getString(R.string.error_somethign_went_wrong));
                return;
            }
            try {
                // This parse only confirms the reply is JSON, so malformed text goes to
                // handleJsonError; the success flag and message are then read from the raw string.
                new JSONObject(result);
                if (CommonUtil.isSuccessResponse(result)) {
                    // Passing this activity sends the dialog's button click to onClick. The
                    // comment box is cleared once the server confirms success.
                    CommonUtil.showAlertDialog(this, "Thanks for your feedback", CommonUtil.getMessageFromJson(result), this, 1);
                    messageInput.setText("");
                } else {
                    CommonUtil.showSimpleAlert(this, "Error", CommonUtil.getMessageFromJson(result));
                }
            } catch (JSONException e) {
                CommonUtil.sendCrashReportSimple(this, requestType, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Positive button of the thank-you dialog opened in onResponse.
            case R.id.positive:
                CommonUtil.dismissAlertDialog();
                finish();
                break;
            case R.id.submit_rating:
                if (validateRating()) {
                    submitFeedback("send");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_form);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Feedback");

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        ratingText = (TextView) findViewById(R.id.rating_text);
        messageInput = (EditText) findViewById(R.id.message);
        rateImage = (ImageView) findViewById(R.id.rate_img);
        // Stays hidden until a rating above zero is chosen.
        rateImage.setVisibility(View.GONE);
        submitButton = (Button) findViewById(R.id.submit_rating);
        submitButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        try {
            // Zero resets the prompt and hides the image; otherwise the whole-star part picks the
            // label and icon, e.g. 2.0 gives "Not Good" and smiley_2. If an index falls outside
            // the arrays, the catch logs the trace and restores the prompt.
            if (rating <= 0) {
                ratingText.setText("Rate Us");
                rateImage.setImageDrawable(null);
                rateImage.setVisibility(View.GONE);
            } else {
                ratingText.setText(ratingLabels[(int) rating - 1]);
                rateImage.setVisibility(View.VISIBLE);
                rateImage.setImageResource(smileyIcons[(int) rating - 1]);
            }
        } catch (Exception ex) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "FeedbackFormNew", Log.getStackTraceString(ex));
            ratingText.setText("Rate Us");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
