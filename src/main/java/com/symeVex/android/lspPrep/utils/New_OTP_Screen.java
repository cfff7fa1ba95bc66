/*
 * Drives the verification-code step of a forgot-password flow and, once a code is accepted, opens
 * ChangeForgotPassword and finishes. The ISD code picks one of two paths. When it is empty or
 * "+91", a 4-character code is POSTed to the backend and its JSON reply arrives in onResponse. Any
 * other ISD code goes through the PhoneAuthHelper, which reports back in onResult, and on success
 * the result is POSTed again to the backend. userId, contactValue and isdCode are shared by both
 * paths; they come from intent extras and are replaced from ForgotPasswordDialog or onResult.
 */
package com.symeVex.android.lspPrep.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.classes.ChangeForgotPassword;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class New_OTP_Screen extends AppCompatActivity implements View.OnClickListener, ResponseListener, PhoneAuthHelper.AuthResultCallback, ForgotPasswordDialog.DialogListener {

    /**
     * Its length alone starts verification: see the TextWatcher in onCreate.
     */
    EditText codeInput;
    TextView emailMobileText, autoVerifyText, mobileNumberText;
    PhoneAuthHelper verifier;
    Button resendButton;
    TextView otpText, didNotText;
    RelativeLayout parentLayout;
    /**
     * Stays "" unless all three intent extras are present or onDialogResult supplies a value.
     */
    String userId = "";
    /**
     * Rebuilt for each request, so it always holds the latest one; crash reports in onResponse
     * send this, not necessarily the request being answered.
     */
    private FormBody.Builder requestParams;
    /**
     * An empty isdCode is shown as an email address; empty or "+91" selects the backend path,
     * anything else the verifier path.
     */
    String contactValue = "", isdCode = "";
    ImageView changeNumberView;
    PostRequestTask verifyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp);

        // The extras are read only when all three exist; if any is missing, all three fields keep
        // their "" defaults and the backend path is used.
        if (getIntent().hasExtra("user_id") && getIntent().hasExtra("value") && getIntent().hasExtra("isd_code")) {
            userId = getIntent().getExtras().getString("user_id");
            contactValue = getIntent().getExtras().getString("value");
            isdCode = getIntent().getExtras().getString("isd_code");
        }
        // This activity is passed twice, as context and as the AuthResultCallback whose onResult
        // receives the verifier's outcomes.
        verifier = new PhoneAuthHelper(this, this);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        otpText = (TextView) findViewById(R.id.text_otp);
        autoVerifyText = (TextView) findViewById(R.id.text_autoVerify);
        emailMobileText = (TextView) findViewById(R.id.text_email_mobile);
        didNotText = (TextView) findViewById(R.id.didnot_text);
        mobileNumberText = (TextView) findViewById(R.id.mobilenumber_text);
        codeInput = (EditText) findViewById(R.id.code_ver);
        codeInput.setPadding(5, 5, 5, 5);
        codeInput.requestFocus();
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " onTextChanged ", "count " + i2 +
                        " charSequence " + charSequence.length() + " i " + i + " i1 " + i1);

                // Example: isdCode "+44" fires at exactly 6 characters, while "" or "+91" fires at
                // exactly 4. The check is equality, so text that skips past the length in one
                // change does not fire.
                if (!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
                    if (charSequence.length() == 6) {
                        String code = codeInput.getText().toString().trim();
                        CommonUtil.hideKeyboard(New_OTP_Screen.this);
                        verifier.verifyCode(code);
                        // The verifier path shows the overlay here; onResult hides it.
                        CommonUtil.showLoadingOverlay(New_OTP_Screen.this, null, false);
                    }
                } else {
                    if (charSequence.length() == 4) {
                        String code = codeInput.getText().toString().trim();
                        CommonUtil.hideKeyboard(New_OTP_Screen.this);
                        verifyCode(code);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Buttons
        resendButton = (Button) findViewById(R.id.resend_pin);
        resendButton.setOnClickListener(this);

        changeNumberView = (ImageView) findViewById(R.id.change_number);
        changeNumberView.setOnClickListener(this);

        // The labels are set first; checkFirebaseHit then starts sending a code at once for
        // non-"+91" numbers, so the verifier path needs no tap on resend.
        updateContactLabels();
        checkFirebaseHit();

        // Set no focus for the code input
        codeInput.setFocusable(false);
        // Touch-mode focus lets a tap on the field give it focus.
        codeInput.setFocusableInTouchMode(true);

        //applying custom Typeface to all text views and input views
        CommonUtil.applyTypeface(New_OTP_Screen.this, otpText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyTypeface(New_OTP_Screen.this, autoVerifyText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyTypeface(New_OTP_Screen.this, emailMobileText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyTypeface(New_OTP_Screen.this, mobileNumberText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyTypeface(New_OTP_Screen.this, didNotText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(New_OTP_Screen.this, codeInput, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(New_OTP_Screen.this, resendButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
    }

    // request for backend hit
    private void requestMobileVerify(String isdCode, String strValue, String uid) {
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);
            requestParams.add("uid", uid);
            requestParams.add("username", contactValue);
            requestParams.add("mobile", strValue);
            requestParams.add("isd_code", isdCode);
            PostRequestTask postTaskLogin = new PostRequestTask(
                    this,
                    CommonUtil.getDomain1Url(this) + "/app/common_services/module_forgot_password.php/mobile_verify_fcm",
                    requestParams,
                    CommonUtil.RequestType.MOBILE_VERIFY_FCM,
                    this
            );

            // The overlay is hidden when onResponse handles MOBILE_VERIFY_FCM.
            CommonUtil.showLoadingOverlay(this, null, false);
            postTaskLogin.execute();
        } else {
            CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
        }
    }

    /**
     * Handles the verifier's outcomes. Success passes the result on to the backend as uid. The
     * strings onCodeSent, onVerificationFailed, failure and connection each show a message, on the
     * dialog if it is showing, otherwise on this screen. Any other failure string only clears the
     * loading state and the input.
     */
    @Override
    public void onResult(Boolean isSuccess, String result, String isdCode, String value) {

        // The dialog's loading state and this screen's overlay are both cleared before branching,
        // so no spinner stays up on any outcome.
        if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
            CommonUtil.dismissAlertDialog();
        }
        CommonUtil.hideLoadingDialog();

        // Clearing fires onTextChanged at length 0, which matches neither 4 nor 6, so no new
        // verification starts.
        codeInput.setText("");

        if (isSuccess) {
            requestMobileVerify(isdCode, value, result);
        } else if (result.equalsIgnoreCase("onCodeSent")) {

            // The number the code was actually sent to becomes current, so the next resend or
            // verification uses it.
            this.isdCode = isdCode;
            this.contactValue = value;

            mobileNumberText.setText(this.isdCode + this.contactValue);

            // If the dialog started the send, the message goes on the dialog, which is then
            // closed.
            if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                CommonUtil.showSnackbar(ForgotPasswordDialog.dialogParent, "Code Sent Successfully");
                ForgotPasswordDialog.dialog.dismiss();
            } else {
                CommonUtil.showSnackbar(this.parentLayout, "Code Sent Successfully");
            }

        } else if (result.equalsIgnoreCase("onVerificationFailed")) {
            if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                CommonUtil.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "Mobile Number is invalid. Please try again.");
            } else {
                CommonUtil.showWarningSnackbar(this.parentLayout, "Mobile Number is invalid. Please try again.");
            }
        } else if (result.equalsIgnoreCase("failure")) {
            if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                CommonUtil.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "Code Mismatch");
            } else {
                CommonUtil.showWarningSnackbar(this.parentLayout, "Code Mismatch");
            }
        } else if (result.equalsIgnoreCase("connection")) {
            // A lost connection is shown on the dialog with the shared network message, or on the
            // screen with the no-retry snackbar.
            if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                CommonUtil.showWarningSnackbar(ForgotPasswordDialog.dialogParent, NetworkStatus.networkUnavailableMessage);
            } else {
                CommonUtil.showNoInternetSnackbarNoRetry(this.parentLayout);
            }
        }
    }

    /**
     * Dispatches backend replies by request type. Each handled type parses a JSON object whose
     * "success" field is 0 for failure, in which case its "message" is shown after HTML rendering.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean isDialogOpen) {

        CommonUtil.hideKeyboard(this);

        // An empty reply shows a generic warning and clears the overlay instead of being parsed.
        if (!result.equalsIgnoreCase("") && !result.isEmpty()) {
            switch (requestType) {

                case MOBILE_VERIFY_FCM:

                    CommonUtil.hideLoadingDialog();
                    try {
                        JSONObject jsonObjectResult = new JSONObject(result);

                        if (jsonObjectResult.getInt("success") == 0) {
                            // Html.fromHtml needs a mode flag from API 24 (N); the one-argument
                            // form is used below that. Prefixing "" turns the Spanned into a
                            // String.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showWarningSnackbar(this.parentLayout, "" + Html.fromHtml(jsonObjectResult.getString("message"),
                                        Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtil.showWarningSnackbar(this.parentLayout, "" + Html.fromHtml(jsonObjectResult.getString("message")));
                            }
                        } else {
                            // Any non-zero success opens the password change screen; finish()
                            // removes this screen so Back does not return to it.
                            Intent i = new Intent(New_OTP_Screen.this, ChangeForgotPassword.class);
                            startActivity(i);
                            finish();
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is also sent as a crash report together with the latest
                        // request parameters.
                        e.printStackTrace();
                        CommonUtil.sendCrashReport(this, requestType, requestParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case VERIFY_CODE:

                    CommonUtil.hideLoadingDialog();
                    try {
                        // The field is cleared before parsing, so the user can type a new code
                        // whether or not the reply is valid.
                        codeInput.setText("");
                        JSONObject jsonObjectResult = new JSONObject(result);

                        if (jsonObjectResult.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showWarningSnackbar(this.parentLayout, "" + Html.fromHtml(jsonObjectResult.getString("message"),
                                        Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtil.showWarningSnackbar(this.parentLayout, "" + Html.fromHtml(jsonObjectResult.getString("message")));
                            }
                        } else {
                            Intent i = new Intent(New_OTP_Screen.this, ChangeForgotPassword.class);
                            startActivity(i);
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendCrashReport(this, requestType, requestParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SEND_VERIFICATION_CODE:

                    // While the dialog is open, its loading state is closed through
                    // dismissAlertDialog; otherwise the screen's loading dialog is hidden.
                    if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                        CommonUtil.dismissAlertDialog();
                    } else {
                        CommonUtil.hideLoadingDialog();
                    }

                    try {
                        JSONObject jsonObjectResult = new JSONObject(result);
                        if (jsonObjectResult.getInt("success") == 0) {
                            if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtil.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "" + Html.fromHtml(jsonObjectResult.getString("message"),
                                            Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    CommonUtil.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "" + Html.fromHtml(jsonObjectResult.getString("message")));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObjectResult.getString("message"),
                                            Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObjectResult.getString("message")));
                                }
                            }

                        } else {
                            if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                                // On success the dialog is closed and the current number is shown
                                // again.
                                ForgotPasswordDialog.dialog.dismiss();
                            }
                            // successful
                            mobileNumberText.setText(isdCode + contactValue);
                            CommonUtil.showSnackbar(parentLayout, "Code Resent Successfully");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.sendCrashReport(this, requestType, requestParams, result, e);
                    }
                    break;

                default:
                    // Unhandled types return here and skip the keyboard hide below.
                    return;
            }
            CommonUtil.hideKeyboard(this);

        } else {
            CommonUtil.showWarningSnackbar(this.parentLayout, "Something went wrong. Please try later");
            CommonUtil.hideLoadingDialog();
        }
    }

    /**
     * Receives the contact chosen in ForgotPasswordDialog, replaces all three shared fields and
     * refreshes the labels. For non-"+91" numbers it then starts a new verifier send through
     * checkFirebaseHit. The dialog itself is closed at the end.
     */
    @Override
    public void onDialogResult(String mobile_value, String isd_code, String user_id) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login ", "getMobileEmailValue value=" + mobile_value + " isd_code= " + isd_code + " user_id " + user_id);
        this.contactValue = mobile_value;
        this.isdCode = isd_code;
        this.userId = user_id;

        updateContactLabels();

        checkFirebaseHit();

        ForgotPasswordDialog.dialog.dismiss();
    }

    /**
     * Does nothing on the backend path (empty or "+91"); otherwise it asks the verifier to resend
     * a code and shows the overlay, which onResult later clears.
     */
    private void checkFirebaseHit() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "checkFirebaseHitOrNot ", "isd_code " + this.isdCode + " value=" + this.contactValue);

        if (!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
            verifier.resendVerificationCode(this.isdCode, this.contactValue);
            CommonUtil.showLoadingOverlay(this, null, false);
        }
    }

    private void updateContactLabels() {

        // An empty ISD code means the contact value is an email address.
        if (isdCode.equalsIgnoreCase("")) {
            emailMobileText.setText("email address");
        } else {
            emailMobileText.setText("mobile number");
        }

        mobileNumberText.setText(isdCode + contactValue);
    }

    /**
     * An empty code only shows a warning and re-enables the field. Otherwise it POSTs the code
     * with the shared contact fields, and the reply is handled under VERIFY_CODE in onResponse.
     */
    public void verifyCode(String code) {

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "verifyUser ", " " + code.length());
        if (code.length() == 0) {
            CommonUtil.showWarningSnackbar(parentLayout, "Please enter the verification code");
            codeInput.setEnabled(true);
            codeInput.setFocusable(true);
        } else {
            // The parameters are built before the network check. requestParams then holds the
            // latest request, which is what a crash report in onResponse refers to.
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);
            requestParams.add("phone", contactValue);
            requestParams.add("username", contactValue);
            requestParams.add("isd_code", isdCode);
            requestParams.add("code", code);

            // Without a network the parameters are still stored but nothing is sent.
            if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                verifyTask = new PostRequestTask(
                        this,
                        CommonUtil.getDomain1Url(this) + "/app/client_services/module_login.php/verify_resend_code",
                        requestParams,
                        CommonUtil.RequestType.VERIFY_CODE,
                        this
                );
                CommonUtil.showLoadingOverlay(this, null, false);
                verifyTask.execute();
            } else {
                CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
            }
        }
    }

    /**
     * Resend picks its path from isdCode, and change number opens the dialog, whose choice returns
     * through onDialogResult.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.resend_pin:
                // Example: "+91" or "" calls the backend send_code request; "+1" uses the
                // verifier's sendVerificationCode, not the resend used by checkFirebaseHit.
                if (isdCode.equalsIgnoreCase("+91") || isdCode.equalsIgnoreCase("")) {
                    sendVerificationCode();
                } else {
                    verifier.sendVerificationCode(isdCode, contactValue);
                    CommonUtil.showLoadingOverlay(this, null, false);
                }
                break;
            case R.id.change_number:
                // The input is emptied before the dialog opens, so a stale code is not kept for
                // the new number.
                if (codeInput.getText().length() > 0)
                    codeInput.setText("");

                ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(this, this);
                forgotPasswordDialog.showDialog();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returning true consumes every menu item, not only Home.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the call is wrapped.
        try {
            unregisterReceiver(otpReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter's action is the network-unavailable message string itself; broadcasts must
        // use that exact text as their action.
        registerReceiver(otpReceiver, new IntentFilter(NetworkStatus.networkUnavailableMessage));
        CommonUtil.hideKeyboard(this);
    }

    /**
     * While the screen is resumed, a network-unavailable broadcast clears loading indicators and
     * shows a warning.
     */
    BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only react to the network-unavailable broadcast.
            if (intent.getAction().equalsIgnoreCase(NetworkStatus.networkUnavailableMessage)) {

                // With the dialog open, the warning appears on the dialog and, through the lines
                // below, on the screen as well.
                if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                    CommonUtil.hideLoadingDialog();
                    CommonUtil.showWarningSnackbar(ForgotPasswordDialog.dialogParent, NetworkStatus.networkUnavailableMessage);
                }

                CommonUtil.hideLoadingDialog();
                CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
            }
        }
    };

    /**
     * Asks the backend to send a code to the current number on the "+91" or empty-ISD path. The
     * reply is handled under SEND_VERIFICATION_CODE in onResponse.
     */
    void sendVerificationCode() {
        CommonUtil.hideKeyboard(this);
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            // Unlike verifyCode, no username parameter is sent, only user_id, phone and isd_code.
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);
            requestParams.add("phone", contactValue);
            requestParams.add("isd_code", isdCode);
            PostRequestTask postTaskLogin = new PostRequestTask(
                    this,
                    CommonUtil.getDomain1Url(this) + "/app/client_services/module_login.php/send_code",
                    requestParams,
                    CommonUtil.RequestType.SEND_VERIFICATION_CODE,
                    this
            );

            CommonUtil.showLoadingOverlay(New_OTP_Screen.this, null, false);
            postTaskLogin.execute();
        } else {
            CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
        }
    }
}
