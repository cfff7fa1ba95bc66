/*
 * Changes the signed-in user's password after the user enters the current one.
 * attemptChangePassword first compares the typed current password with the copy cached in
 * SharedPrefs, then checks the new and confirm fields. If all checks pass it posts a
 * change_password form holding both the current and the new password. onResponse parses the JSON
 * reply. On success it shows a dialog whose positive button is handled by this activity's onClick,
 * and it overwrites the cached password so later local checks compare against the new value.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/**
 * The activity serves as the ResponseListener for its own request and as the click listener for
 * the success dialog.
 */
public class ChangePassword extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    Toolbar toolbar;
    LinearLayout parentLayout;
    EditText currentPassField,newPassField,confirmPassField;
    Button changePassButton;
    PostRequestTask changeTask;

    /**
     * Checks run in order and stop at the first failure, each one showing a snackbar on
     * parentLayout. Every comparison uses trimmed text.
     */
    private void attemptChangePassword(){
        CommonUtil.hideKeyboard(ChangePassword.this);
        if(currentPassField.getText().toString().trim().equals(""))
        {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_current_passord));
            return;
        }
        // The current password is checked locally against the value cached under "password" before
        // any request is made. A wrong entry never reaches the server.
        if(!currentPassField.getText().toString().trim().equals(SharedPrefs.getString(ChangePassword.this,"password")))
        {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.incorrect_current_passord));
            return;
        }

        if(newPassField.getText().toString().trim().equals(""))
        {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_new_password));
            return;
        }

        if(confirmPassField.getText().toString().trim().equals(""))
        {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_confirm_password));
            return;
        }
        // The new and confirm fields must match exactly after trimming. The comparison is
        // case-sensitive.
        if(!newPassField.getText().toString().trim().equals(confirmPassField.getText().toString().trim()))
        {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_password_no_match));
            return;
        }
        // The form carries the action, the user id and both passwords, under the keys current_pass
        // and new_pass.
        FormBody.Builder rP = new FormBody.Builder();
        rP.add("action", "change_password");
        rP.add("user_id", SharedPrefs.getString(this, "user_id"));
        rP.add("current_pass", currentPassField.getText().toString().trim());
        rP.add("new_pass", newPassField.getText().toString().trim());
        // The loading overlay is shown only when a request is actually sent. onResponse hides it.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            CommonUtil.showLoadingOverlay(this, "Loading...",false);
            // The request is tagged CHANGE_PASSWORD, so its reply is handled by the
            // CHANGE_PASSWORD case in onResponse.
            changeTask = new PostRequestTask(ChangePassword.this, CommonUtil.getDomain2Url(this)+ "/app/classroom_b2b_services/mob_services_11.php", rP, CommonUtil.RequestType.CHANGE_PASSWORD, ChangePassword.this);
            changeTask.execute();
        } else {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
        }
    }
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean isExpired) {
        // Replies are handled only if the session is flagged as expired or the network is
        // available. Otherwise the connectivity snackbar is shown.
        if( isExpired || CommonUtil.isNetworkAvailable(this) ) {
            // An empty result is treated as a failed call. The dialog's button dismisses it and
            // finishes the activity.
            if (result.isEmpty()) {
                CommonUtil.hideLoadingDialog();
                CommonUtil.showAlertDialog(this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.alertDialog.dismiss();
                        finish();
                    }
                }, 1);
            } else {
                switch (requestType) {
                    case CHANGE_PASSWORD:
                        CommonUtil.hideLoadingDialog();
                        try {
                            JSONObject jO = new JSONObject(result);
                            // A success value of 0 shows the server's message and keeps the screen
                            // open. Any non-zero value is treated as success.
                            if (jO.getInt("success") == 0) {
                                CommonUtil.showSimpleAlert(this, "Message", jO.getString("message"));
                            } else {
                                CommonUtil.showAlertDialog(this, "Success", jO.getString("message"), this, 1);
                                // Runs before the fields are cleared below, so it caches the
                                // password the user just typed. The next current-password check
                                // then compares against it.
                                SharedPrefs.setString(this, "password", newPassField.getText().toString().trim());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.sendCrashReportSimple(this, requestType, result, e);
                            CommonUtil.showSimpleAlert(this, "Error", "Something went wrong. Please try later");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // All three fields are cleared after every non-empty reply, including refusals.
                currentPassField.setText("");
                newPassField.setText("");
                confirmPassField.setText("");
                // setFocusable only allows the field to take focus. It does not move the cursor
                // there.
                currentPassField.setFocusable(true);
            }
        }else {
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
        }
    }

    /**
     * Closes the screen when the success dialog's positive button is pressed.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.positive){
            CommonUtil.dismissAlertDialog();
            finish();
        }
    }

    /**
     * Binds the views and wires the submit button. setSupportActionBar must run before
     * getSupportActionBar() is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Change Password");

        parentLayout = findViewById(R.id.parent);
        currentPassField = findViewById(R.id.current_pass);
        newPassField = findViewById(R.id.new_pass);
        confirmPassField = findViewById(R.id.confirm_pass);
        changePassButton = findViewById(R.id.change_pass_btn);
        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptChangePassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is routed to the back action.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
