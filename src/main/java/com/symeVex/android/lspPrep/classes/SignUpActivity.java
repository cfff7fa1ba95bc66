/*
 * Collects a new user's name, email, mobile number and password, validates them, and posts them to
 * the signup service; a successful reply stores the account details and opens code verification.
 * onClick runs validateForm, then extra email-domain and password-length checks, then builds the
 * request, and onResponse handles the reply asynchronously. The entered values are kept in public
 * static fields, so onResponse reads userName from the same value that was sent. getMobileNumber
 * reads the field anew each time it is called, and the mobile field's maximum length follows the
 * country code text shown beside it.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import okhttp3.FormBody;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.customViews.ShowHidePasswordEditText;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.DialogUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;


import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The type Sign up activity.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, DialogUtil.DialogClickListener {

    /**
     * Static, so these are shared by every instance and outlive the activity; onClick sets them
     * before the request and onResponse reads userName back.
     */
    public static String userEmail, userName, mobileNumber, password, deviceId;
    TextView signUpText, alreadyMemberText, termsText, countryCodeText;
    EditText nameField, emailField, mobileField;
    ShowHidePasswordEditText passwordField;
    RelativeLayout countryCodeLayout;
    CustomTextviews userIconText, emailIconText, phoneIconText, passwordIconText;
    RelativeLayout parentLayout;
    PostRequestTask signUpTask;
    Button signUpButton;
    /**
     * Kept as a field so the crash report in onResponse can include the fields that were sent.
     */
    FormBody.Builder signUpParams;
    View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initViews();
        // Read once per creation and sent as device_id with the signup request.
        deviceId = CommonUtil.getAndroidId(SignUpActivity.this);
    }

    /**
     * Gets mobile number without leading zeros.
     *
     * @return the mobile number
     */
    public String getMobileNumber() {
        // Also overwrites the static mobileNumber on every call.
        mobileNumber = mobileField.getText().toString().trim();
        // The lookahead keeps the last zero when the number is all zeros: "00123" becomes "123",
        // "000" becomes "0", and an empty field stays empty.
        mobileNumber = mobileNumber.replaceAll("^0+(?!$)", "");
        return mobileNumber;
    }

    /**
     * Initialize views
     */
    public void initViews() {
        alreadyMemberText = findViewById(R.id.tv_aleadyMember);
        signUpText = findViewById(R.id.tv_signUp);
        emailField = findViewById(R.id.et_email);
        nameField = findViewById(R.id.et_name);
        mobileField = findViewById(R.id.et_mobNumber);
        passwordField = findViewById(R.id.et_password);
        termsText = findViewById(R.id.tv_terms_conditons);
        signUpButton = findViewById(R.id.btn_signUp);
        countryCodeLayout = findViewById(R.id.relative_countryCode);
        countryCodeLayout.setOnClickListener(this);
        footerView = findViewById(R.id.footer);
        CommonUtil.applyWhiteLabelVisibility(SignUpActivity.this, footerView);
        // Both the Terms link and the Privacy Policy link point to this one stored URL.
        String privacy_policy = SharedPrefs.getString(SignUpActivity.this, "privacy_policy");
        String coded_url;
        // &#38; is the HTML entity for an ampersand, so once parsed the text reads Terms & Privacy
        // Policy.
        coded_url = "<a href=\"" + privacy_policy + "\">Terms</a> &#38; ";
        coded_url += "<a href=\"" + privacy_policy + "\">Privacy Policy.</a> ";
        String text = "By submitting this form, you agree to The " + coded_url;
        CommonUtil.applyTypeface(SignUpActivity.this, termsText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        termsText.setText(Html.fromHtml(text));
        // Needed for the anchors parsed by Html.fromHtml to respond to taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        countryCodeText =  countryCodeLayout.findViewById(R.id.countryCode);
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The limit is set on every edit from the code shown at that moment: +91 allows 10
                // characters and any other code allows 15. Changing the code on its own does not
                // re-apply the limit; it takes effect on the next edit.
                if (countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(10);
                    mobileField.setFilters(fArray);
                } else if (!countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(15);
                    mobileField.setFilters(fArray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordIconText = findViewById(R.id.pswrd_icon_txt);
        emailIconText = findViewById(R.id.email_icon_txt);
        phoneIconText = findViewById(R.id.phone_icon_txt);
        userIconText = findViewById(R.id.user_icon_txt);
        parentLayout = findViewById(R.id.parent);
        signUpButton.setOnClickListener(this);
        alreadyMemberText.setOnClickListener(this);
        CommonUtil.applyTypeface(SignUpActivity.this, emailIconText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_K12, Typeface.NORMAL);
        CommonUtil.applyTypeface(SignUpActivity.this, passwordIconText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN, Typeface.NORMAL);
        CommonUtil.applyTypeface(SignUpActivity.this, userIconText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_K12, Typeface.NORMAL);
        CommonUtil.applyTypeface(SignUpActivity.this, phoneIconText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_K12, Typeface.NORMAL);
        CommonUtil.applyTypeface(SignUpActivity.this, signUpText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.NORMAL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_aleadyMember: {
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                finish();
                break;
            }
            case R.id.btn_signUp: {
                // Every check after this relies on validateForm having passed.
                if (validateForm()) {
                    String emailAddess = emailField.getText().toString().trim();
                    // validateForm must pass first, because element 1, the part after the first @,
                    // exists only when the address contains an @.
                    String adressArray[] = emailAddess.split("@");
                    if (adressArray[1].startsWith("yopmail.")) {
                        CommonUtil.showWarningSnackbar(parentLayout, "Please enter another email address");
                    } else {
                        // This check trims first, unlike validateForm: "  abc  " passes there with
                        // 7 characters but fails here with 3.
                        if (passwordField.getText().toString().trim().length() < 6) {
                            CommonUtil.showWarningSnackbar((parentLayout)
                                    , "Password should be minimum of 6 characters.");
                            passwordField.requestFocus();

                        } else {

                            userEmail = emailField.getText().toString().trim();
                            userName = nameField.getText().toString().trim();
                            String isd_code = countryCodeText.getText().toString().trim();

                            // Stored before the network check, so it is saved even when no request
                            // is sent.
                            SharedPrefs.setString(SignUpActivity.this, "mobile", getMobileNumber());
                            password = passwordField.getText().toString().trim();
                            if (NetworkChecker.getInstance(SignUpActivity.this).isNetworkAvailable()) {
                                signUpParams = new FormBody.Builder();
                                signUpParams.add("name", userName);
                                signUpParams.add("email", userEmail);
                                signUpParams.add("mobile", getMobileNumber());
                                signUpParams.add("password", password);
                                signUpParams.add("device_id", deviceId);
                                signUpParams.add("isd_code", isd_code);
                                // Saved before the reply arrives, whether or not signup later
                                // succeeds.
                                SharedPrefs.setString(SignUpActivity.this, "temp_username", userEmail);
                                signUpTask = new PostRequestTask(SignUpActivity.this, CommonUtil.getDomain1Url(this) +
                                        "/app/client_services/module_login.php/signup"
                                        , signUpParams, RequestType.SIGNUP_SERVICE, this);
                                // onResponse hides this overlay as its first step.
                                CommonUtil.showLoadingOverlay(SignUpActivity.this, null,false);
                                signUpTask.execute();
                            } else {
                                CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
                            }
                        }
                    }
                }
                break;
            }
            case R.id.relative_countryCode: {
                // Clicks on the country-code row are consumed with no action.
                break;
            }
        }
    }

    @Override
    public void onDialogActionCallback(int requestCode, boolean actionButtonTapped, boolean isOwnApp, String className) {
        // No dialog actions are handled on this screen.
    }

    @Override
    public void onResponse(String result, RequestType type, boolean cached) {
        // Hidden before any branch, so the overlay goes away on every reply, empty or not.
        CommonUtil.hideLoadingDialog();
        if (result.toString().isEmpty()) {
            CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later.");
        } else {
            switch (type) {
                case SIGNUP_SERVICE:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A success value other than 1 shows the server's message; a missing
                        // success key throws and goes to the catch block.
                        if (jsonObject.getInt("success") == 1) {
                            SharedPrefs.setString(SignUpActivity.this, "user_id", jsonObject.getString("user_id"));
                            // These values come from the form fields at the time of the reply
                            // rather than from the request that was sent.
                            SharedPrefs.setString(SignUpActivity.this, "mobile_num", getMobileNumber());
                            CommonUtil.getAppVersionCode(SignUpActivity.this);
                            SharedPrefs.setString(SignUpActivity.this,"country_code", countryCodeText.getText().toString().trim());
                            SharedPrefs.setString(SignUpActivity.this, "name", userName);
                            SharedPrefs.setString(SignUpActivity.this, "user_name", emailField.getText().toString().trim());
                            SharedPrefs.setString(SignUpActivity.this, "password", passwordField.getText().toString().trim());
                            // This screen is not finished, so Back from verification returns here.
                            startActivity(new Intent(SignUpActivity.this, CodeVarificationActivity.class));
                        } else {
                            // The message may contain HTML; Html.fromHtml turns it into styled
                            // text, and the empty-string prefix turns that into a plain String.
                            // The mode flag is required on Android N and later, and the
                            // one-argument form is used below that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A JSON parse failure or a missing key lands here, and only the crash
                        // report is sent.
                        CommonUtil.sendCrashReport(SignUpActivity.this, type, signUpParams, result, e);
                    }
                    break;
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * showing its message. The order is: name empty, email empty, email pattern, mobile empty,
     * mobile containing a dot, password empty, password shorter than 6. Mobile emptiness is judged
     * after leading zeros are stripped, so "0" or "000" still count as filled, and password
     * lengths here are not trimmed.
     */
    private boolean validateForm() {
        if (nameField.getText().toString().trim().length() == 0) {
            String name = getString(R.string.chkMsg1);
            nameField.requestFocus();
            CommonUtil.showWarningSnackbar(parentLayout, name);
            return false;
        }
        if (emailField.getText().toString().trim().length() == 0) {
            String email = getString(R.string.chkMsg2);
            emailField.requestFocus();
            CommonUtil.showWarningSnackbar(parentLayout, email);
            return false;
        }
        if (emailField.getText().toString().trim().length() != 0) {
            Pattern pattern;
            Matcher matcher;
            // The pattern comes from a string resource and is compiled on each call; matches
            // requires the whole trimmed address to fit it.
            pattern = Pattern.compile(getString(R.string.email_reg));
            matcher = pattern.matcher(emailField.getText().toString().trim());
            if (!matcher.matches()) {
                String email = getString(R.string.chkMsg7);
                emailField.requestFocus();
                CommonUtil.showWarningSnackbar(parentLayout, email);
                return false;
            }
            else if (getMobileNumber().length() == 0) {
                String mobNumber = getString(R.string.chkMsg3);
                mobileField.requestFocus();
                CommonUtil.showWarningSnackbar(parentLayout, mobNumber);
                return false;
            }
            else if (mobileField.getText().toString().trim().contains(".")) {
                String mobNumber = getString(R.string.chkMsg8);
                mobileField.requestFocus();
                CommonUtil.showWarningSnackbar(parentLayout, mobNumber);
                return false;
            }
            else if (passwordField.getText().toString().length() == 0) {
                String password = getString(R.string.chkMsg4);
                passwordField.requestFocus();
                CommonUtil.showWarningSnackbar(parentLayout, password);
                return false;
            }
            else if (passwordField.getText().toString().length() < 6) {
                passwordField.requestFocus();
                CommonUtil.showWarningSnackbar(parentLayout, "Password should be minimum of 6 characters");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally closes this activity; the login screen is then started in
        // its place and finish is called as well.
        super.onBackPressed();
        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
        finish();
    }
}
