/*
 * Lets the student rate one faculty member with stars and a comment of at most 250 characters,
 * then posts it to the feedback service. The faculty id and name arrive as intent extras from
 * FacultyActivity. A rating listener copies the star value into a field, and a text watcher keeps
 * a character counter current. onClick checks the rating and the comment before sending, and
 * onResponse shows the server's message, clearing the form on success.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;
import okhttp3.FormBody;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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


import org.json.JSONException;
import org.json.JSONObject;

public class FacultyFeedback extends AppCompatActivity implements OnClickListener,
        ResponseListener
{

    Toolbar toolbar;
    private TextView headerView,facultyNameView;
    private TextView   submitButton,charCounter;
    private EditText commentField;
    /**
     * Holds the latest star value from the rating bar listener; it starts at 0, so a submit is
     * refused until a star has been chosen.
     */
    float rating = 0;
    private RatingBar ratingBar;
    /**
     * facultyId comes from the "facid" extra and is sent as faculty_id; comment is refreshed from
     * the text field on each submit.
     */
    String comment,facultyId;
    PostRequestTask submitRequest;

    /**
     * Receives the feedback post result; an empty body leads to an error dialog whose button
     * closes this screen.
     */
    public void onResponse(String response, RequestType currentRequest, boolean isDownload)
    {
        CommonUtil.hideLoadingDialog();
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
            switch (currentRequest)
            {
                case POST_FEEDBACK:
                    CommonUtil.hideLoadingDialog();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // The server's message is shown whatever the flag, but only a flag of 1
                        // clears the comment and resets the stars.
                        int successFlag = jsonObject.getInt("success");
                        CommonUtil.showSimpleAlert(this, "", jsonObject.getString("message"));
                        if (successFlag == 1)
                        {
                            commentField.setText("");
                            ratingBar.setRating(0);
                        }
                    }
                    catch (JSONException e)
                    {
                        // A non-JSON reply is reported together with the raw response; any other
                        // exception is only printed.
                        CommonUtil.sendCrashReportSimple(this, currentRequest, response, e);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

            }
        }
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            default:
                break;

            // The checks run in a fixed order (rating, too long, empty) and only a comment that
            // passes all three is posted.
            case (R.id.submit):
                comment = commentField.getText().toString();
                if (rating <= 0)
                {
                    Toast.makeText(this, this.getString(R.string.error_star_rating), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (comment.length() > 250)
                {
                    // Unlike the other failed checks this one also clears the text, so the user
                    // has to start the comment over; nothing is sent.
                    Toast.makeText(this, this.getString(R.string.error_text_range_exceeded), Toast.LENGTH_SHORT).show();
                    commentField.setText("");
                }
                else if (comment.length() == 0)
                {
                    Toast.makeText(this, this.getString(R.string.error_reviews_suggestions), Toast.LENGTH_SHORT).show();
                    return ;
                }
                else if(comment.length() <= 250)
                {
                    FormBody.Builder requestParams;
                    requestParams = new FormBody.Builder();
                    requestParams.add("faculty_id", facultyId);
                    requestParams.add("comment", comment);
                    requestParams.add("student_id", SharedPrefs.getString(this, "user_id"));
                    // The stored int is turned into text for the form, for example 2 becomes "2".
                    requestParams.add("user_type", SharedPrefs.getInt(this, "user_type") + "");
                    // The float becomes text with a decimal part, so 4 stars are sent as "4.0" and
                    // three and a half as "3.5".
                    requestParams.add("rating", rating + "");
                    requestParams.add("action", "feedback");
                    submitRequest = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", requestParams, RequestType.POST_FEEDBACK, this);
                    // Without a network the task is built but never run, and only a toast tells
                    // the user.
                    if (NetworkChecker.getInstance(this).isNetworkAvailable())
                    {
                        CommonUtil.showLoadingDialog(this, submitRequest, "Posting your feedback...", false, false);
                        submitRequest.execute(new String[0]);
                        return ;
                    }
                    else
                    {
                        CommonUtil.showToast(this, getString(R.string.error_connectivity_details));
                        return ;
                    }
                }

        }
    }

    /**
     * Builds the toolbar header, reads the faculty extras from the launching intent, and wires the
     * submit button, rating bar and text watcher.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        ActionBar actionBar;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_faculty);
        toolbar = (Toolbar)findViewById(R.id.feedbk_header);
        setSupportActionBar(toolbar);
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
        submitButton= (TextView)findViewById(R.id.submit);
        submitButton.setPadding(20, 5, 20, 5);
        facultyNameView=(TextView)findViewById(R.id.facid);
        commentField = (EditText)findViewById(R.id.description);
        commentField.setPadding(10, 10, 10, 10);

        ratingBar = (RatingBar)findViewById(R.id.ratingbar);
        charCounter = (TextView)findViewById(R.id.txtwatcher);

        CommonUtil.applyTypeface(this, headerView, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
        // The name is only displayed; the id read below is what gets posted.
        String nameselected = getIntent().getStringExtra("nameselected");
        facultyNameView.setText(nameselected);
        getIntent().getStringExtra("batchselected");
        facultyId =getIntent().getStringExtra("facid");
        getIntent().getStringExtra("cms_id");
        submitButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new android.widget.RatingBar.OnRatingBarChangeListener()
        {
            // Fires when the star value changes, keeping the rating field in step with the bar.
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                FacultyFeedback.this.rating = rating;
            }
        });
        TextWatcher fieldValidatorTextWatcher = new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Warns on every change while the text is longer than 250 characters, but does not
                // cut it; submit enforces the limit.
                if (s.toString().length() > 250)
                {
                    Toast.makeText(FacultyFeedback.this, FacultyFeedback.this.getString(R.string.error_text_range_exceeded), Toast.LENGTH_SHORT).show();
                }
                // Shows the current length against the limit, for example "37/250" after 37
                // characters.
                charCounter.setText(s.toString().length() + "/" + "250");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };

        commentField.addTextChangedListener(fieldValidatorTextWatcher);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow acts like back; the result of the superclass call is still returned.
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
