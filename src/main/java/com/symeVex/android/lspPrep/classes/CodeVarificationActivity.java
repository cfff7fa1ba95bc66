/*
 * Runs the phone-number verification screen: it shows the stored number, gets a one-time code to
 * the user and checks the code either with the app's server or through PhoneAuthHelper, depending
 * on the country code. With +91 the code is sent by the send_code POST, and when the code is +91
 * or empty a 4-character entry is checked by verify_resend_code; with other codes PhoneAuthHelper
 * sends the code, checks a 6-character entry, and reports success that is then confirmed to the
 * server by mobile_verify_fcm. Server replies come back through onResponse keyed by request type,
 * and PhoneAuthHelper outcomes come back through onResult as message strings. The mobileNumber and
 * isdCode fields and the "mobile_num" and "country_code" preferences carry the current number
 * between these steps, and a dialog lets the user switch to another number. A verified number sets
 * "mobile_verification" to 1 and opens SelectMainCat.
 */
package com.symeVex.android.lspPrep.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.PhoneAuthHelper;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.utils.DialogClickListener;
import com.symeVex.android.lspPrep.utils.ForgotPasswordDialog;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for four sources: ResponseListener for server POSTs, AuthResultCallback for
 * PhoneAuthHelper outcomes, ForgotPasswordDialog.DialogListener for numbers entered in that
 * dialog, and View.OnClickListener for the edit-number and resend controls.
 */
public class CodeVarificationActivity extends AppCompatActivity implements ResponseListener, View.OnClickListener, ForgotPasswordDialog.DialogListener,PhoneAuthHelper.AuthResultCallback, DialogClickListener {
    /**
     * Submit button of the mobile-number dialog; it is looked up again each time showMobileDialog
     * builds a dialog, and setSubmitEnabled styles whichever one is current.
     */
    private Button dialogPosButton;
    EditText mobileEditText,codeEditText;
    TextView mobileNumberTextView,countryCodeView,autoVerifyTextView,otpTextView,headerTextView;
    Button btnResend;
    ImageView editNumberIcon;
    RelativeLayout parentLayout,dialogParent,countryCodeLayout;
    /**
     * Rebuilt by every request method; onResponse passes it to crash reports, so a report carries
     * the parameters of the most recently built request.
     */
    FormBody.Builder requestParams;
    PhoneAuthHelper firebaseVerifier;
    /**
     * mobileNumber and isdCode describe the number being verified; enteredMobileNumber holds the
     * last number typed in the dialog or passed to sendVerificationCode. isdCode has no initial
     * value and is first read from preferences in onCreate.
     */
    String mobileNumber="",enteredMobileNumber="",isdCode;
    /**
     * Mobile-number dialog, null until showMobileDialog runs; many branches check whether it is
     * showing to decide if feedback goes to the dialog's layout or to the screen.
     */
    AlertDialog dialog;

    /**
     * Confirms a PhoneAuthHelper success with the server; uid is the message string onResult
     * received on success. The reply is handled under MOBILE_VERIFY_FCM, and without a network
     * only a snackbar is shown.
     */
    private void sendFcmVerification(String isd,String mobile,String uid) {

        if(NetworkChecker.getInstance(this).isNetworkAvailable()){
            //params
            requestParams=new FormBody.Builder();
            requestParams.add("user_id", SharedPrefs.getString(this, "user_id"));
            requestParams.add("uid", uid);
            requestParams.add("mobile",mobile);
            requestParams.add("isd_code",isd);
            AsyncTask<String, Void, String> verifyUserTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/app/client_services/module_login.php/mobile_verify_fcm", requestParams, CommonUtil.RequestType.MOBILE_VERIFY_FCM, this);
            // The overlay is shown before the task starts; the MOBILE_VERIFY_FCM branch of
            // onResponse hides it again.
            CommonUtil.showLoadingOverlay(this, "Loading", false);
            verifyUserTask.execute();
        }else {
            CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
        }
    }

    /**
     * Only 0 disables; any other value takes the enabled branch and restores the drawable
     * background and white text.
     */
    private void setSubmitEnabled(int val){//0 disables the submit button, 1 enables it
        if (val==0) {
            dialogPosButton.setEnabled(false);
            dialogPosButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_link));
            dialogPosButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        }else {
            dialogPosButton.setEnabled(true);
            dialogPosButton.setBackground(ContextCompat.getDrawable(this, R.drawable.submit_buttonstates5));
            dialogPosButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Asks PhoneAuthHelper to resend a code for the current mobileNumber when isdCode is neither
     * empty nor +91, with an overlay that onResult hides; for empty or +91 it does nothing. Called
     * from onCreate and onDialogResult after they set both fields.
     */
    private void checkFirebaseVerification(){

        CommonUtil.logMessage(CommonUtil.LogLevel.e,"checkFirebaseHitOrNot ","isd_code "+isdCode+ " value="+mobileNumber);

        if (!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
            firebaseVerifier.resendVerificationCode(isdCode, mobileNumber);
            CommonUtil.showLoadingOverlay(this, null, false);
        }
    }
    /**
     * Builds a new dialog on each call, reassigning the dialog, dialogParent, dialogPosButton,
     * mobileEditText and countryCodeView fields that the rest of the class reads.
     */
    private void showMobileDialog() {
        android.app.AlertDialog.Builder Builder = new android.app.AlertDialog.Builder(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_resendcode_country_dialog, null);
        // Retrieve views from the inflated dialog layout
        TextView actvity_ToolbarText = (TextView)dialogView.findViewById(R.id.toolbar);
        actvity_ToolbarText.setText("Mobile Number");
        dialogParent = (RelativeLayout)dialogView.findViewById(R.id.dialog_parent);
        CommonUtil.hideLoadingDialog();
        dialogPosButton = (Button) dialogView.findViewById(R.id.dialog_pos_btn);

        // Submit starts disabled because the field is empty; only the text watcher below enables
        // it.
        setSubmitEnabled(0);


        mobileEditText = (EditText) dialogView.findViewById(R.id.entertext);

        // The watcher reads countryCodeView, which is assigned further down; that is fine because
        // it runs only on edits made after the dialog is shown.
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Enables submit for exactly 10 characters under +91, or 5 to 15 under any other code;
            // for example 9 digits with +91 stays disabled, and 7 digits with +44 enables it.
            if((countryCodeView.getText().toString().trim().equalsIgnoreCase("+91") && s.length() == 10)||(!(countryCodeView.getText().toString().trim().equalsIgnoreCase("+91")) && (s.length() > 4 && s.length() <= 15))){
                setSubmitEnabled(1);
            }else{
                setSubmitEnabled(0);
            }

            // Filters are reapplied on every change, so a changed country code takes effect on the
            // next keystroke; setFilters replaces the field's previous filter array.
            if(countryCodeView.getText().toString().trim().equalsIgnoreCase("+91")){
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(10);
                mobileEditText.setFilters(filterArray);
            }else{

                if(!(countryCodeView.getText().toString().trim().equalsIgnoreCase("+91"))){
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(15);
                    mobileEditText.setFilters(filterArray);
                }

            }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        countryCodeLayout = (RelativeLayout) dialogView.findViewById(R.id.relative_countryCode);
        countryCodeView =(TextView) countryCodeLayout.findViewById(R.id.countryCode);
        mobileNumber.toString().length();
        dialogPosButton.setText("Request OTP");

        countryCodeLayout.setOnClickListener(this);

        dialogPosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The typed number has leading zeros stripped before it is compared with the
                // stored "mobile_num"; for example stored 9876543210 and typed 09876543210 count
                // as equal, and the user is asked for another number.
                enteredMobileNumber = getMobileInput();
                mobileNumber = SharedPrefs.getString(CodeVarificationActivity.this,"mobile_num");
                CommonUtil.logMessage(CommonUtil.LogLevel.e,"mobile number",mobileNumber+" "+enteredMobileNumber);
                if (enteredMobileNumber.equalsIgnoreCase(mobileNumber)) {
                    CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                    CommonUtil.showWarningSnackbar(dialogParent,"Please enter another mobile number");
                    return;
                }

                // Input that contains a dot or is empty skips all checks and reaches the final
                // warning.
                if (!enteredMobileNumber.contains(".") && !enteredMobileNumber.equalsIgnoreCase("")) {
                    if (countryCodeView.getText().toString().trim().equalsIgnoreCase("+91")) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.e,"mobile number"," yes "+countryCodeView.getText().toString().trim()+" here");
                        // Passes only a length of exactly 10 after zero stripping.
                        if (!(getMobileInput().length()>10 || getMobileInput().length()<10)) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.e,"here ","aa gyi ");
                            mobileNumber = getMobileInput();
                            isdCode = countryCodeView.getText().toString().trim();
                            // These go to the "country_code" and "mobile" keys; "mobile_num" is
                            // written later by sendVerificationCode or by onResult on onCodeSent.
                            SharedPrefs.setString(CodeVarificationActivity.this, "country_code", isdCode);
                            SharedPrefs.setString(CodeVarificationActivity.this, "mobile", mobileNumber);
                            mobileNumberTextView.setText(isdCode + mobileNumber);

                            // isdCode is +91 in this branch, so the else path runs and the server
                            // sends the code.
                            if (!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
                                firebaseVerifier.resendVerificationCode(isdCode, mobileNumber);
                                CommonUtil.showLoadingOverlay(CodeVarificationActivity.this, "Loading", false);
                            } else {
                                sendVerificationCode(isdCode, mobileNumber);
                            }
                            CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                            return;
                        }

                        else{
                            CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                            CommonUtil.showWarningSnackbar(dialogParent,"Please enter valid mobile number");
                            return;
                        }
                    }



                    else {

                        if(!(countryCodeView.getText().toString().trim().equalsIgnoreCase("+91"))) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.e,"mobile number"," not "+countryCodeView.getText().toString().trim()+" here");

                            // Accepts lengths 5 to 15 after zero stripping, matching the enable
                            // rule of the text watcher.
                            if (!(getMobileInput().length() < 5 || getMobileInput().length() > 15)) {

                                CommonUtil.logMessage(CommonUtil.LogLevel.e,"here ","aa gyi ");
                                mobileNumber = getMobileInput();
                                isdCode = countryCodeView.getText().toString().trim();
                                SharedPrefs.setString(CodeVarificationActivity.this, "country_code", isdCode);
                                SharedPrefs.setString(CodeVarificationActivity.this, "mobile", mobileNumber);
                                mobileNumberTextView.setText(isdCode + mobileNumber);


                                // A non-empty code other than +91 goes to PhoneAuthHelper, whose
                                // onResult hides the overlay; an empty code falls through to the
                                // server request.
                                if (!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
                                    firebaseVerifier.resendVerificationCode(isdCode, mobileNumber);
                                    CommonUtil.showLoadingOverlay(CodeVarificationActivity.this, "Loading", false);
                                } else {
                                    sendVerificationCode(isdCode, mobileNumber);
                                }
                                CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                                return;
                            }

                            else{
                                CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                                CommonUtil.showWarningSnackbar(dialogParent,"Please enter valid mobile number");
                                return;
                            }
                        }
                }}
            else {
                CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                CommonUtil.showWarningSnackbar(dialogParent, "Please enter valid mobile number");
                return;
            }

            }
        });



        Builder.setView(dialogView);
        dialog = Builder.create();
        // Outside touches do not close the dialog; the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        //Back button listener on Dialog
        if (enteredMobileNumber.isEmpty() && mobileNumber.isEmpty()) {
            CommonUtil.logMessage(CommonUtil.LogLevel.e,"isbackpressSocialCheck "," eTextString " + enteredMobileNumber + " mobile " + mobileNumber);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Both branches finish and start LoginActivity. Only one branch runs.
                    if (CodeVarificationActivity.this.dialog != null)
                    {
                        finish();
                        startActivity(new Intent(CodeVarificationActivity.this, LoginActivity.class));
                    }
                    else {
                    finish();
                    startActivity(new Intent(CodeVarificationActivity.this, LoginActivity.class));
                    }
                }

            });
        }

        // ViewAnimationUtils circular reveal exists only from API 21, so older devices skip the
        // animation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    CodeVarificationActivity.this.dialog.show();
                } else {
                    revealDialog(dialogView, true, null);
                }

            }
        });
        dialog.show();

    }
    // =================END MOBILENUMBER===============//
    public void revealDialog(View view, boolean isShow, final AlertDialog dialog) {

        View myView = view.findViewById(R.id.reveal);

        int width = myView.getWidth();
        int height = myView.getHeight();

        // Half the diagonal, computed with integer division before the square root; for a 400 by
        // 300 view, 40000 + 22500 = 62500, giving 250, with the centre at (200, 150).
        float maxRadius = (float) Math.sqrt(width * width / 4 + height * height / 4);

        int cx = width / 2;
        int cy = height / 2;

        Animator anim;
        if (isShow) {
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, maxRadius);

            // The view is made visible right away; the running animation clips it to the growing
            // circle.
            myView.setVisibility(View.VISIBLE);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, maxRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    myView.setVisibility(View.INVISIBLE);
                }
            });
        }

        anim.start();


    }

    /**
     * isSuccess true means PhoneAuthHelper verified the number and message holds the uid sent to
     * the server; otherwise message names the event. Clearing codeEditText first leaves it empty,
     * which neither the 4- nor the 6-character rule in its watcher reacts to.
     */
    @Override
    public void onResult(Boolean isSuccess, String message, String isdCodeValue, String mobileValue) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "Mobile Verification ","getFireBasePhoneVerification(isSuccess,message,mobile)= " + isSuccess + ","+ message +","+ mobileNumber);
            CommonUtil.hideLoadingDialog();
        boolean isShowing = false;
        if (dialog != null) {
            isShowing = dialog.isShowing();
        }
            CommonUtil.hideLoadingDialog();
            codeEditText.setText("");
        if (isSuccess) {
            // Uses the isdCode field with the number from the callback.
            sendFcmVerification(isdCode, mobileValue, message);
        }
        else {
            if (message.equalsIgnoreCase("onCodeSent")) {

                // Adopts the callback's country code and saves the number as "mobile_num" so the
                // resend button and verifyCode read it later.
                isdCode = isdCodeValue;

                SharedPrefs.setString(CodeVarificationActivity.this, "mobile_num", mobileValue);

                autoVerifyTextView.setText("One Time Password (OTP) has been sent to");
                mobileNumberTextView.setText(isdCode + mobileValue);

                isShowing = (dialog != null && dialog.isShowing());

                if (isShowing) {
                    CommonUtil.showSnackbar(dialogParent, "Code Sent Successfully");
                    dialog.dismiss();
                } else {
                    CommonUtil.showSnackbar(parentLayout, "Code Sent Successfully");
                }
            }
            else if (message.equalsIgnoreCase("onVerificationFailed")) {
                isShowing = (dialog != null && dialog.isShowing());
                if (isShowing) {
                    CommonUtil.showWarningSnackbar(dialogParent, "Number not verified please use another one");
                } else {
                    autoVerifyTextView.setText("Number not verified please use another one");
                    CommonUtil.showWarningSnackbar(parentLayout, "Number not verified please use another one");

                }
            } else if (message.equalsIgnoreCase("failure")) {

                isShowing = (dialog != null && dialog.isShowing());
                if (isShowing) {
                    CommonUtil.showWarningSnackbar(dialogParent, "Code Mismatch");
                } else {
                    CommonUtil.showWarningSnackbar(parentLayout, "Code Mismatch");
                }
            } else if (message.equalsIgnoreCase("connection")) {
                isShowing = (dialog != null && dialog.isShowing());
                if (isShowing) {
                    CommonUtil.showWarningSnackbar(dialogParent, "Connection lost please try again");
                } else {
                    autoVerifyTextView.setText("Connection lost please try again");
                    CommonUtil.logMessage(CommonUtil.LogLevel.e,"loading ","loading here failure");
                    CommonUtil.showWarningSnackbar(parentLayout, "Connection lost please try again");
                }
            }
        }
    }

    @Override
    public void onResponse(String serverResponse, CommonUtil.RequestType requestType, boolean success) {

        // Each branch hides the loading overlay first; a reply without an integer "success" field
        // throws JSONException and ends up in the crash report.
        switch (requestType) {
            case VERIFY_CODE: {
                CommonUtil.hideLoadingDialog();
                try {
                    codeEditText.setText("");
                    JSONObject jRoot = new JSONObject(serverResponse);

                    // Html.fromHtml takes a mode flag from API 24 on; prefixing "" turns the
                    // Spanned result into a plain String for the snackbar.
                    if (jRoot.getInt("success") == 0) {//for all 0 case
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jRoot.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jRoot.getString("message")));
                        }
                    } else if (jRoot.getInt("success") == 1) {

                        if(jRoot.has("client_id")){
                            jRoot.getString("client_id");
                        }
                        // Records the verified state before leaving; finish after startActivity
                        // removes this screen from the back stack.
                        SharedPrefs.setInt(this,"mobile_verification",1);
                        CommonUtil.showToast(this, jRoot.getString("message"));
                        startActivity(new Intent(CodeVarificationActivity.this,SelectMainCat.class));
                        finish();

                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "CODE VARIF", "not varified ");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendCrashReport(this, requestType, requestParams, serverResponse, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonUtil.hideKeyboard(this);
            }
            break;

            case SEND_VERIFICATION_CODE: {
                CommonUtil.hideLoadingDialog();
                try {
                    JSONObject jRoot = new JSONObject(serverResponse);
                    // Warnings go to the dialog's layout when it is open so they appear above it.
                    if (jRoot.getInt("success") == 0) {//for all 0 case
                        if (dialog!=null && dialog.isShowing()) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showWarningSnackbar(dialogParent, "" + Html.fromHtml(jRoot.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtil.showWarningSnackbar(dialogParent, "" + Html.fromHtml(jRoot.getString("message")));
                            }
                        }
                        else{
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jRoot.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jRoot.getString("message")));
                            }
                        }
                    } else {
                        // Any success value other than 0 counts as sent here, unlike the verify
                        // branches that need exactly 1; it stores the mobileNumber and isdCode the
                        // submit handler set before the request.
                        SharedPrefs.setString(CodeVarificationActivity.this, "mobile_num", mobileNumber);
                        SharedPrefs.setString(CodeVarificationActivity.this, "country_code", isdCode);
                        mobileNumberTextView.setText(isdCode+mobileNumber);
                        if (dialog !=null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonUtil.showSnackbar(parentLayout,"Code sent Successfully");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // This branch reports every exception, while the other two report only
                    // JSONException.
                    CommonUtil.sendCrashReport(this, requestType, requestParams, serverResponse, e);
                }
                CommonUtil.hideKeyboard(this);
            }
            break;

            // Handled like VERIFY_CODE, except the code field is not cleared and the keyboard is
            // not hidden.
            case MOBILE_VERIFY_FCM: {
                CommonUtil.hideLoadingDialog();
                try {
                    JSONObject jRoot = new JSONObject(serverResponse);

                    if (jRoot.getInt("success") == 0) {//for all 0 case
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jRoot.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jRoot.getString("message")));
                        }
                    } else if (jRoot.getInt("success") == 1) {

                        if(jRoot.has("client_id")){
                            jRoot.getString("client_id");
                        }
                        SharedPrefs.setInt(this,"mobile_verification",1);
                        CommonUtil.showToast(this, jRoot.getString("message"));
                        startActivity(new Intent(CodeVarificationActivity.this,SelectMainCat.class));
                        finish();

                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "CODE VARIF", "not varified ");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendCrashReport(this, requestType, requestParams, serverResponse, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

        }
    }

    /**
     * Posts the number to send_code and handles the reply under SEND_VERIFICATION_CODE.
     * "mobile_num" is written before the request runs, so it holds the new number even if the
     * server later returns 0; without a network only a snackbar is shown.
     */
    void sendVerificationCode(String isdCode,String phone) {
        CommonUtil.hideKeyboard(this);
        //check network availability
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {

            enteredMobileNumber = phone;

            //params
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", SharedPrefs.getString(CodeVarificationActivity.this, "user_id"));
            requestParams.add("phone", enteredMobileNumber);
            requestParams.add("isd_code", isdCode);

            //start the async process
            AsyncTask<String, Void, String> verifyUserTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/app/client_services/module_login.php/send_code", requestParams,CommonUtil.RequestType.SEND_VERIFICATION_CODE, this);
            CommonUtil.showLoadingOverlay(this, "Loading", false);
            SharedPrefs.setString(CodeVarificationActivity.this, "mobile_num", enteredMobileNumber);
            verifyUserTask.execute();
        } else {
            CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
        }
    }


    /**
     * Takes a number chosen in ForgotPasswordDialog, starts a PhoneAuthHelper resend for it when
     * the code is not +91, then dismisses that dialog through its static field.
     */
    @Override
    public void onDialogResult(String value, String isdCodeValue, String user_id) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "Login ","getMobileEmailValue value=" + value +" isd_code= "+ isdCodeValue +" user_id "+ user_id);
        mobileNumber = value;
        isdCode = isdCodeValue;
        checkFirebaseVerification();
        ForgotPasswordDialog.dialog.dismiss();
    }


    /**
     * The request uses the trimmed text of codeEditText with the stored "mobile_num" and a fixed
     * +91 code; the code argument appears only in the log. An empty field shows a warning, and
     * without a network nothing is sent and no message is shown.
     */
    public void verifyCode(String code){

        CommonUtil.logMessage(CommonUtil.LogLevel.e,"verifyUser "," "+ code);

        String  userCode= codeEditText.getText().toString().trim();

        if(userCode.length()==0){
            CommonUtil.showWarningSnackbar(parentLayout,"Please enter the verification code");
            codeEditText.setEnabled(true);
            codeEditText.setFocusable(true);

        }else{

            //params
            requestParams=new FormBody.Builder();
            requestParams.add("user_id", SharedPrefs.getString(this, "user_id"));
            requestParams.add("phone",SharedPrefs.getString(CodeVarificationActivity.this,"mobile_num"));
            requestParams.add("isd_code","+91");
            requestParams.add("code", userCode);


            //check network availability
            if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                //start the async process
                AsyncTask<String, Void, String> verifyUserTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/app/client_services/module_login.php/verify_resend_code", requestParams, CommonUtil.RequestType.VERIFY_CODE, this);
                CommonUtil.showLoadingOverlay(this, "Loading", false);
                verifyUserTask.execute();
            }
        }
    }

    /**
     * Does not call super; it dismisses whichever dialog is open, then always finishes and opens
     * LoginActivity.
     */
    @Override
    public void onBackPressed() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            finish();
        }

        if (ForgotPasswordDialog.dialog!= null && (ForgotPasswordDialog.dialog).isShowing()) {
            ForgotPasswordDialog.dialog.dismiss();
            finish();
        }
        finish();
        startActivity(new Intent(CodeVarificationActivity.this, LoginActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_editNumber:

                // Clearing an entered code before the dialog opens avoids leaving a partial code
                // for the old number.
                if(codeEditText.getText().length() > 0)
                {
                    codeEditText.setText("");
                }
                showMobileDialog();
                break;

            case R.id.btn_resend:
                // With a stored number, +91 (either in isdCode or inside "mobile_num") resends
                // through the server; otherwise PhoneAuthHelper's sendVerificationCode, not its
                // resend, is used with the stored number. With nothing stored, the number dialog
                // opens instead.
                if(SharedPrefs.getString(CodeVarificationActivity.this,"mobile_num").length() > 0){
                    if(isdCode.equalsIgnoreCase("+91") || SharedPrefs.getString(this, "mobile_num").contains("+91")) {
                        sendVerificationCode(isdCode, mobileNumber);

                    }else{
                        firebaseVerifier.sendVerificationCode(isdCode, SharedPrefs.getString(this,"mobile_num"));
                        CommonUtil.showLoadingOverlay(this, "Loading", false);
                    }
                }else{
                    showMobileDialog();
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_varification);

        // Both values come from preferences written by earlier screens or earlier runs of this
        // one.
        isdCode = SharedPrefs.getString(this, "country_code");
        mobileNumber = SharedPrefs.getString(this,"mobile_num");

        SharedPrefs.getString(this,"user_id");


        // firebaseVerifier exists only when a country code was stored; later calls on it depend on
        // that.
        if(isdCode != null){
            //Create the firebase verifier
            firebaseVerifier = new PhoneAuthHelper(this, this);
        }
        //----------------------------- setup views--------------------------------------//
        ////initialize views
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        otpTextView = (TextView) findViewById(R.id.text_otp);
        headerTextView = (TextView) findViewById(R.id.tv_header);
        mobileNumberTextView = (TextView)findViewById(R.id.tv_mobileNumber);
        mobileNumberTextView.setText(isdCode + mobileNumber);
        codeEditText = (EditText)findViewById(R.id.code_ver);
        btnResend = (Button)findViewById(R.id.btn_resend);
        editNumberIcon = (ImageView)findViewById(R.id.iv_editNumber);
        autoVerifyTextView = (TextView)findViewById(R.id.text_autoVerify);

        ///////setting click listeners
        editNumberIcon.setOnClickListener(this);
        btnResend.setOnClickListener(this);

        // For a stored code other than +91, a code is requested as soon as the screen opens.
        checkFirebaseVerification();

        codeEditText.setPadding(5,5,5,5);

        codeEditText.requestFocus();

        ///apply fonts
        CommonUtil.applyTypeface(this,otpTextView,CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.BOLD);
        CommonUtil.applyTypeface(this,headerTextView,CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.BOLD);

        // setFocusableInTouchMode(true) also makes the view focusable again, so the field ends up
        // focusable by touch.
        codeEditText.setFocusable(false);
        codeEditText.setFocusableInTouchMode(true);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CommonUtil.logMessage(CommonUtil.LogLevel.e, " onTextChanged ", "count " + i2 + " charSequence " + charSequence.length() + " i " + i + " i1 " + i1);
                // Length alone triggers checking: for example with +44 the sixth character sends
                // the code to PhoneAuthHelper, and with +91 or an empty code the fourth character
                // calls verifyCode. Clearing the field never triggers either check.
                if(!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
                    if (charSequence.length() == 6) {
                        String code = codeEditText.getText().toString().trim();
                        CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                        firebaseVerifier.verifyCode(code);
                        CommonUtil.showLoadingOverlay(CodeVarificationActivity.this, "Loading", false);
                    }
                }
                else if(charSequence.length()==4)
                {
                    String code=codeEditText.getText().toString().trim();
                    CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                    verifyCode(code);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // With no stored number the screen cannot send a code, so the number dialog opens
        // immediately.
        if(mobileNumber.isEmpty() || mobileNumber.equals("")){showMobileDialog();}

        //-----------------------------end setting up views--------------------------------------//
    }


    /**
     * Trims the input and removes leading zeros but keeps at least one character: "00123" becomes
     * "123", and "000" becomes "0" because the lookahead stops the match before the end.
     */
    public String getMobileInput() {
        return mobileEditText.getText().toString().trim().replaceAll("^0+(?!$)", "");
    }
}
