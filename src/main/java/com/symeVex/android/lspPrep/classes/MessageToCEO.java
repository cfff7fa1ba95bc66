/*
 * A form screen that sends a subject and a message to a server as the "messageCEO" action.
 * onCreate puts a custom header in the action bar and routes the submit button to onClick. onClick
 * checks both fields, builds a form body with the stored user_id and posts it through a
 * PostRequestTask if a network is available. The reply comes back to onResponse, which shows the
 * server's message and clears the form when "success" is 1.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageToCEO extends AppCompatActivity implements View.OnClickListener,ResponseListener
{
    Toolbar toolbar;//To display the action bar
    TextView titleView;//To display the title in action bar
    EditText subjectInput,messageInput;
    Button submitButton;
    /**
     * Trimmed text of the fields from the most recent send.
     */
    String subject,message;
    PostRequestTask requestTask;
    /**
     * The "success" value from the last reply; a value of 1 clears the form.
     */
    int successCode;
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean fromCache) {
        CommonUtil.hideLoadingDialog();
        // An empty reply shows a generic error alert, and its button dismisses the shared
        // CommonUtil.alertDialog.
        if(result.isEmpty())
        {
            CommonUtil.showAlertDialog(MessageToCEO.this, "Error", "Something went wrong. Please try later", new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CommonUtil.alertDialog.dismiss();
                }
            }, 1);
        }
        else
        {
            // Only POST_FEEDBACK replies are handled; any other request type does nothing.
            switch (requestType)
            {
                case POST_FEEDBACK:
                    JSONObject jsonObject;
                    try
                    {
                        jsonObject = new JSONObject(result);
                        successCode = jsonObject.getInt("success");
                        // The server's message is shown whatever the success code. If reading
                        // "success" throws first, no alert appears.
                        CommonUtil.showSimpleAlert(this, "", jsonObject.getString("message"));

                        //If success code is 1, clear the form
                        if(successCode == 1)
                        {
                            subjectInput.setText("");
                            messageInput.setText("");
                        }
                    }
                    catch (JSONException e)
                    {
                        // JSON errors, such as malformed text or a missing key, are sent as a
                        // crash report with the raw reply; any other exception is only printed.
                        CommonUtil.sendCrashReportSimple(this,requestType,result,e);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the submit button's id is handled here.
        if(v.getId() == R.id.ceo_submit)
        {
            int errorCode;
            // The subject is checked before the message, so if both are blank only the
            // missing-subject toast appears. Whitespace counts as blank: "   " trims to length 0.
            if (subjectInput.getText().toString().trim().length() == 0)
                errorCode = R.string.error_missing_subject;
            else if (messageInput.getText().toString().trim().length() == 0)
                errorCode = R.string.error_reviews_suggestions;
            else
            {
                subject = subjectInput.getText().toString().trim();
                message = messageInput.getText().toString().trim();

                FormBody.Builder postMap = new FormBody.Builder();
                postMap.add("action", "messageCEO");
                postMap.add("user_id", SharedPrefs.getString(MessageToCEO.this, "user_id"));
                postMap.add("subject", subject);
                postMap.add("message", message);

                // The form is built before the network check. Offline, a connectivity alert is
                // shown and nothing is sent.
                if(NetworkChecker.getInstance(this).isNetworkAvailable())
                {
                    String url = CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php";
                    requestTask = new PostRequestTask(this,url,postMap, CommonUtil.RequestType.POST_FEEDBACK,this);
                    CommonUtil.showLoadingDialog(this,requestTask,"Posting your message...",false,false);
                    requestTask.execute();
                }
                else
                    CommonUtil.showSimpleAlert(this, getString(R.string.error_connectivity_heading), getString(R.string.error_connectivity_details));
                // This return skips the toast below, which is reached only when a validation
                // branch has set errorCode.
                return;
            }
            // errorCode holds a string resource id that is resolved here.
            CommonUtil.showToast(MessageToCEO.this, getString(errorCode));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_ceo);

        toolbar = (Toolbar) findViewById(R.id.ceo_header);
        setSupportActionBar(toolbar);

        // The header is inflated without a parent and set as the action bar's custom view. The
        // default title is hidden and the up arrow is enabled.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(viewGroup); //Show the inflated header in the action bar

        // The screen title goes into the header's R.id.name view.
        titleView = (TextView) viewGroup.findViewById(R.id.name);
        titleView.setText("Message to CEO");

        subjectInput = (EditText) findViewById(R.id.subject);
        // setPadding takes pixels, so this padding does not scale with screen density.
        subjectInput.setPadding(10, 10, 10, 10);

        messageInput = (EditText) findViewById(R.id.suggesstion);
        messageInput.setPadding(10, 10, 10, 10);

        submitButton = (Button) findViewById(R.id.ceo_submit);
        submitButton.setPadding(10, 5, 10, 5);
        submitButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Up acts as back, and the item is still passed on to super.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
