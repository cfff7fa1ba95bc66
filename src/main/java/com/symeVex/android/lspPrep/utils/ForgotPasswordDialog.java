/*
 * Shows a dialog where the user enters a mobile number with a country code, posts a
 * forgot-password request and handles the reply. showDialog builds the view and checks the number
 * length as the user types to switch the submit button on or off. On submit it checks the number
 * again, stores isd_code and phoneNumber, and calls requestPasswordReset. The reply comes back
 * through onResponse, which saves values to SharedPrefs and passes the phone, ISD code and user id
 * to the DialogListener. The dialog and its parent layout are static, so they refer to the most
 * recently shown instance, and the context must be an Activity because hideKeyboard casts it to
 * one.
 */
package com.symeVex.android.lspPrep.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ForgotPasswordDialog implements View.OnClickListener, DialogClickListener, ResponseListener {


    /**
     * Static, so a second showDialog replaces the dialog that onResponse and the Snackbar action
     * later dismiss.
     */
    public static AlertDialog dialog;
    public static RelativeLayout dialogParent;
    public static RelativeLayout relativeCountryCodeLayout;
    EditText phoneInput;
    /**
     * Captured when submit passes validation; onResponse reads isd_code to choose TRACK_OTP_VALUE
     * and passes both values to the listener, so they must be set before the request is sent.
     */
    String isd_code = "", phoneNumber = "";
    TextView countryCode, autoVerifyText;
    private DialogListener listener;
    private Context context;
    private Button submitButton;

    public ForgotPasswordDialog(DialogListener listener, Context context) {
        this.listener = listener;

        this.context = context;


    }

    /**
     * Status 0 disables the button and shows it grey with black text; any other value enables it
     * with the submit_buttonstates5 background and white text.
     */
    private void setSubmitEnabled(int status) {
        if (status == 0) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            submitButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            submitButton.setEnabled(true);
            submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.submit_buttonstates5));
            submitButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Casts the context to Activity, so a context that is not an Activity throws
     * ClassCastException here.
     */
    private void hideKeyboard() {
        CommonUtil.hideKeyboard((Activity) context);
    }

    public void showDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater factory = LayoutInflater.from(context);

        final View dialogView = factory.inflate(R.layout.dialogforgotpassword_new_process, null);

        autoVerifyText = dialogView.findViewById(R.id.text_autoVerify);
        dialogParent = dialogView.findViewById(R.id.dialog_parent);
        submitButton = dialogView.findViewById(R.id.dialog_pos_btn);
        submitButton.setText("Submit");
        // The button starts disabled until the text watcher sees a valid length.
        setSubmitEnabled(0);
        relativeCountryCodeLayout = dialogView.findViewById(R.id.relative_countryCode);
        countryCode = relativeCountryCodeLayout.findViewById(R.id.countryCode);
        relativeCountryCodeLayout.setOnClickListener(this);
        phoneInput = dialogView.findViewById(R.id.entertext);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For "+91" only exactly 10 characters enable submit; for any other code 5 to 15
                // characters do. Example: "+91" with 9 digits stays disabled and the 10th digit
                // enables it; "+44" with 4 digits stays disabled and 5 enable it.
                if ((countryCode.getText().toString().trim().equalsIgnoreCase("+91") && s.length() == 10) || (!countryCode.getText().toString().trim().equalsIgnoreCase("+91") && (s.length() > 4 && s.length() <= 15))) {
                    setSubmitEnabled(1);
                } else {
                    setSubmitEnabled(0);
                }
                // The length cap follows the current country code, 10 for "+91" and 15 otherwise,
                // and is applied again on every text change; it limits later input, not text
                // already present.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(10);
                    phoneInput.setFilters(filterArray);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(15);
                    phoneInput.setFilters(filterArray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "afterTextChanged ", "s " + s.length());
            }
        });


        builder.setView(dialogView);

        dialog = builder.create();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The code is read at click time, so a country picked after typing is the one
                // sent.
                isd_code = countryCode.getText().toString().trim();
                // Lengths are checked again on the trimmed text; a number that fails shows a
                // warning and nothing is sent.
                if (phoneInput.getText().toString().trim().length() > 0) {
                    if (isd_code.equalsIgnoreCase("+91")) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                        // Lower and upper bounds are both 10, so only a length of exactly 10 goes
                        // on to the request.
                        if (phoneInput.getText().toString().trim().length() <= 10 && phoneInput.getText().toString().trim().length() >= 10) {
                        } else {
                            hideKeyboard();
                            CommonUtil.showWarningSnackbar(dialogParent, "Please enter valid mobile number");
                            return;
                        }
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                        // Non-Indian numbers pass with 5 to 15 characters, the same range the text
                        // watcher uses to enable the button.
                        if (phoneInput.getText().toString().trim().length() >= 5 && phoneInput.getText().toString().trim().length() <= 15) {
                        } else {
                            hideKeyboard();
                            CommonUtil.showWarningSnackbar(dialogParent, "Please enter valid mobile number");
                            return;
                        }
                    }
                    // Stored before the request so that onResponse can report it to the listener.
                    phoneNumber = phoneInput.getText().toString().trim();
                    requestPasswordReset(phoneNumber, isd_code);
                } else {
                    // Empty input is reported on the dialog view itself rather than on
                    // dialogParent.
                    CommonUtil.showSnackbar(dialogView, "Please enter mobile number");
                    return;
                }


            }
        });

        CommonUtil.applyTypeface(context, autoVerifyText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(context, countryCode, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        CommonUtil.applyTypeface(context, phoneInput, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);


        CommonUtil.applyTypeface(context, submitButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Circular reveal needs Lollipop (API 21); older versions call show again instead
                // of animating.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    ForgotPasswordDialog.dialog.show();
                else
                    circularReveal(dialogView, true, null);
            }
        });

        dialog.show();

    }

    /**
     * Animates the reveal view as a circle from its centre: forward grows it from radius 0 to
     * maxRadius and makes it visible; backward shrinks it to 0, then dismisses alertDialog and
     * hides the view, so alertDialog must be non-null in that case.
     */
    public void circularReveal(final View rootView, boolean isForward, final AlertDialog alertDialog) {

        final View myView = rootView.findViewById(R.id.reveal);


        int width = myView.getWidth();
        int height = myView.getHeight();

        // Half the diagonal, so the circle reaches the corners: width 400 and height 300 give
        // sqrt(40000 + 22500) = 250. The divisions are integer divisions, so odd sizes round down
        // slightly.
        float maxRadius = (float) Math.sqrt(width * width / 4 + height * height / 4);


        Animator reveal;


        int x = width / 2;
        int y = height / 2;
        if (isForward) {
            reveal = ViewAnimationUtils.createCircularReveal(myView, x, y, 0, maxRadius);
            myView.setVisibility(View.VISIBLE);

        } else {

            reveal = ViewAnimationUtils.createCircularReveal(myView, x, y, maxRadius, 0);

            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    alertDialog.dismiss();
                    myView.setVisibility(View.INVISIBLE);
                }
            });
        }

        reveal.start();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean status) {
        CommonUtil.hideLoadingDialog();
        try {

            // An empty reply or the text "problem" is treated as a network failure.
            if (response.isEmpty() || response.equalsIgnoreCase("problem")) {
                CommonUtil.showWarningSnackbar(dialogParent, NetworkStatus.networkUnavailableMessage);
                return;
            }

            switch (requestType) {
                case FORGOT_PASSWORD:
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            CommonUtil.hideLoadingDialog();
                        }
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int status1 = jsonObj.getInt("success");
                        // A success value of 1 means the request was accepted; any other value
                        // shows the server's message as a warning.
                        if (status1 == 1) {
                            // TRACK_OTP_VALUE becomes 0 when an ISD code was captured and 1 when
                            // it is empty.
                            if (!isd_code.equalsIgnoreCase("")) {
                                SharedPrefs.setInt(context, "TRACK_OTP_VALUE", 0);
                            } else {
                                SharedPrefs.setInt(context, "TRACK_OTP_VALUE", 1);
                            }
                            SharedPrefs.setString(context, "user_id", jsonObj.getString("user_id"));
                            // The user id is read as an integer and passed on as its text.
                            listener.onDialogResult(phoneNumber, isd_code, jsonObj.has("user_id") ? jsonObj.getInt("user_id") + "" : "");
                            // The indefinite Snackbar stays until the user taps Ok, which
                            // dismisses the static dialog.
                            Snackbar sn_message = Snackbar.make(dialogParent, jsonObj.getString("message"), Snackbar.LENGTH_INDEFINITE);

                            sn_message.setAction("Ok", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            sn_message.show();
                        } else {
                            CommonUtil.showWarningSnackbar(dialogParent, jsonObj.getString("message"));
                        }
                    } catch (Exception e1) {
                        // A reply that is not valid JSON, or that lacks the success, message or
                        // user_id key, ends here with a generic warning.
                        e1.printStackTrace();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CommonMobileEmailDialog ", "Exception= " + e1.toString());
                        CommonUtil.showWarningSnackbar(dialogParent, "Something went wrong, please try again");
                    }

                    try {
                        hideKeyboard();
                    } catch (Exception e1) {
                    }
                    break;


            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts user_id from SharedPrefs (an empty string if it was never stored), plus username and
     * isd_code, as a form to the forgot_password endpoint on the getDomain1Url domain. The task
     * reports to this object's onResponse with FORGOT_PASSWORD, which hides the overlay shown just
     * after execute. Without a network only a warning is shown.
     */
    public void requestPasswordReset(String phoneNo, String isdCode) {
        hideKeyboard();
        if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
            String api_url;

            api_url = CommonUtil.getDomain1Url(context) + "/app/common_services/module_forgot_password.php/forgot_password";


            FormBody.Builder con_params = new FormBody.Builder();
            con_params.add("user_id", SharedPrefs.getString(context, "user_id"));
            con_params.add("username", phoneNo);
            con_params.add("isd_code", isdCode);


            new PostRequestTask(context, api_url, con_params, CommonUtil.RequestType.FORGOT_PASSWORD, this).execute();
            CommonUtil.showLoadingOverlay(context, null, false);
        } else {
            CommonUtil.showWarningSnackbar(dialogParent, NetworkStatus.networkUnavailableMessage);
        }
    }


    /**
     * Receives the phone number, ISD code and user id after a successful reset request; it is also
     * a click listener.
     */
    public interface DialogListener extends View.OnClickListener {
        void onDialogResult(String phoneNumber, String isdCode, String userId);
    }
}
