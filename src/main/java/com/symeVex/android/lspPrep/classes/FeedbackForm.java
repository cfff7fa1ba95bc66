/*
 * Collects general feedback (star rating, subject and description) that is not tied to a
 * particular faculty member and posts it to the feedback service. onCreate builds the header and
 * calls initViews, which binds the fields and keeps the rating field in step with the rating bar.
 * onClick validates the input and sends the request, and onResponse shows the server's message and
 * clears the form on success.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;
import okhttp3.FormBody;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.FontType;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.CommonUtil.WidgetType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;


import org.json.JSONObject;

public class FeedbackForm extends AppCompatActivity implements OnClickListener,ResponseListener
{

    Toolbar toolbar;
    Button submitButton;
    EditText subjectField, descriptionField;
    /**
     * Updated only by the rating bar listener; 0 means no star was chosen, which blocks
     * submission.
     */
    float rating			= 0;
    private RatingBar ratingBar;
    TextView headerView;
    PostRequestTask submitRequest;
    /**
     * Must run after setContentView, since every lookup here reads the feedback layout.
     */
    private void initViews()
    {
        submitButton 	= (Button)findViewById(R.id.submitFeedback);
        subjectField 	= (EditText)findViewById(R.id.cfe_subject);
        descriptionField= (EditText)findViewById(R.id.cfe_description);

        subjectField.setPadding(10, 10, 10, 10);
        descriptionField.setPadding(10, 10, 10, 10);
        submitButton.setPadding(10, 5, 10, 5);

        ratingBar = (RatingBar)findViewById(R.id.ratingbar);

        CommonUtil.applyTypeface(this, submitButton, WidgetType.BUTTON, FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, subjectField, WidgetType.EDITTEXT, FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, descriptionField, WidgetType.EDITTEXT, FontType.CALIBRI, 0);

        submitButton.setOnClickListener(this);

        ratingBar.setOnRatingBarChangeListener(new android.widget.RatingBar.OnRatingBarChangeListener()
        {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                FeedbackForm.this.rating = rating;
            }
        });
    }

	/**
	 * An empty or unparsable reply throws in the JSON parse and is caught without any message, so
	 * the user only sees the loading dialog close.
	 */
	public void onResponse(String response,RequestType currentRequest, boolean isDownload) {
		CommonUtil.hideLoadingDialog();
		switch (currentRequest) {
		case POST_FEEDBACK:

			CommonUtil.hideLoadingDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);
				int successFlag = jsonObject.getInt("success");
                CommonUtil.showSimpleAlert(this, "", jsonObject.getString("message"));
				// The message is always shown; only a flag of 1 clears both text fields and the
				// stars.
				if (successFlag == 1) {
					subjectField.setText("");
					descriptionField.setText("");
					ratingBar.setRating(0);
				}
			} catch (Exception e1) {
			}
			break;

		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case (R.id.submitFeedback):
			// Checked in order rating, subject, description; text made only of spaces counts as
			// empty because it is trimmed first.
			if (rating <= 0) {
				CommonUtil.showToast(this, "Please provide the star rating.");
			} else if (subjectField.getText().toString().trim().length() == 0) {
				CommonUtil.showToast(this, "Please enter subject");
			} else if (descriptionField.getText().toString().trim().length() == 0) {
				CommonUtil.showToast(this, "Please write a few words to describe your views.");
			}else{
				// The trimmed text is what gets sent, so "  Late bus " goes out as "Late bus".
				String subject 		= subjectField.getText().toString().trim();
                String description 	= descriptionField.getText().toString().trim();
				FormBody.Builder requestParams;
				requestParams = new FormBody.Builder();
				requestParams.add("action", "feedback");
				requestParams.add("student_id", SharedPrefs.getString(this, "user_id"));
				requestParams.add("user_type", SharedPrefs.getInt(this, "user_type") + "");
				// Sent as float text, for example 5 stars becomes "5.0".
				requestParams.add("rating", rating + "");
				requestParams.add("title", subject);
				requestParams.add("comment", description);


                // The task is only built when a network is present; otherwise an alert is shown
                // and nothing is sent.
                if (NetworkChecker.getInstance(this).isNetworkAvailable())
                {
                    submitRequest = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", requestParams, RequestType.POST_FEEDBACK, this);
                    CommonUtil.showLoadingDialog(this, submitRequest, "Posting your feedback...", false, false);
                    submitRequest.execute(new String[0]);
                } else {
                    CommonUtil.showSimpleAlert(this, "Connectivity Error", "Please check your internet connection.");
                }
            }
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
        toolbar = (Toolbar)findViewById(R.id.feedback_header);
        setSupportActionBar(toolbar);
		ViewGroup root = (ViewGroup) this.getLayoutInflater().inflate(
				R.layout.header, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(root);
		headerView = (TextView) root.findViewById(R.id.name);
		headerView.setText("Feedback");

        CommonUtil.applyTypeface(this, headerView, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
		SharedPrefs.getInt(this,"user_type");

		// Called after the header is set up, so the content views exist before they are bound.
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts like back; the result of the superclass call is still returned.
		case android.R.id.home:
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}




}
