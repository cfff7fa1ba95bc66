/*
 * Runs the sign-in screen, which offers a username/password form plus Facebook and Google sign-in
 * buttons that show only when the stored "show_social_login" flag is "1". Each path builds form
 * parameters and posts them through a PostRequestTask with this activity as listener. The server's
 * JSON reply comes back to onResponse tagged with a request type: LOGIN, FACEBOOK_LOGIN,
 * GMAIL_LOGIN or FORGOT_PASSWORD. A successful reply for user type 0 or 1 is copied into
 * SharedPrefs, and initSplashFlow then routes to verification, category selection or a dashboard
 * based on those stored values. Social results depend on onActivityResult forwarding: request code
 * 3000 goes to Google and every other code to the Facebook callback manager.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.snackbar.Snackbar;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.customViews.ShowHidePasswordEditText;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.New_OTP_Screen;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.utils.ForgotPasswordDialog;

import okhttp3.FormBody;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own buttons, as ResponseListener for every PostRequestTask it
 * starts, and as the forgot-password dialog's listener. The fields carry values from the last
 * server reply between parsing them and writing them to SharedPrefs.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ForgotPasswordDialog.DialogListener {
    /**
     * username and password keep the trimmed form input from the last login tap; a successful
     * LOGIN reply later stores them under "user_name" and "password".
     */
    String username, password, userId;
    EditText usernameInput;
    ShowHidePasswordEditText passwordInput;
    Button loginButton;
    TextView loginText, forgotPasswordText, signUpText, signUpQuestion;
    /**
     * socialLoginTask is shared by the Facebook and Google flows, which are told apart only by the
     * request type each passes in.
     */
    PostRequestTask loginTask, socialLoginTask;
    FormBody.Builder loginParams;
    CustomTextviews userIconText, passwordIconText;
    /**
     * Holds the "success" integer of the last LOGIN or FORGOT_PASSWORD reply, which picks the
     * branch taken in onResponse.
     */
    int successCode;
    String displayName, colour, profilePic, centerLogo, centerName, assignCourse;
    RelativeLayout parentLayout;
    LinearLayout orSectionLayout;
    View footer;
    ImageView facebookButtonImage, googleSignInButton;
    /**
     * userType decides whether a reply is saved: only 0 or 1 lead to storing the session and
     * leaving this screen.
     */
    int userType, courseAssigned;
    /**
     * For a LOGIN reply this becomes "beta_id" when present and userId otherwise, and is then
     * written as the stored "user_id".
     */
    String betaId = "";
    // Callback Facebook manager
    private CallbackManager facebookCallbackManager;
    LoginButton facebookLoginButton;
    /**
     * Receives the result of facebookLoginButton's login, but only after onActivityResult hands
     * non-3000 results to facebookCallbackManager.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LoginSAn", "onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LoginSan", "onError " + error);
            // Only a missing network is reported to the user; any other Facebook error is just
            // logged.
            if (!NetworkChecker.getInstance(LoginActivity.this).isNetworkAvailable()) {
                CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
            }
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LoginSan", "onSuccess");
            // The access token is used to fetch the user's profile, and the server login happens
            // inside this async callback, not in onSuccess itself.
            GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                    try {
                        // A null response or a Graph error shows a generic snackbar and skips the
                        // server call.
                        if (graphResponse != null && graphResponse.getError() == null) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "params", "email= " + object.toString());
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "params", "email= " + object.optString("email") + " id= " + object.optString("id") + " name= " + object.optString("name") + " gender= " + object.optString("gender") + " is verified = " + object.optBoolean("is_verified"));
                            // optString returns "" for absent fields, so a profile without an
                            // email still posts, with an empty email value.
                            socialLoginParams = new FormBody.Builder();
                            socialLoginParams.add("action", "social_login");
                            socialLoginParams.add("social_id", object.optString("id"));
                            socialLoginParams.add("email", object.optString("email"));
                            socialLoginParams.add("social_type", "facebook");
                            socialLoginParams.add("name", object.optString("name"));
                            socialLoginParams.add("gender", object.optString("gender"));
                            // Concatenating with "" turns the boolean into the text "true" or
                            // "false"; optBoolean gives false when the field is absent.
                            socialLoginParams.add("verified", "" + object.optBoolean("is_verified"));
                            // refer_id is whatever is stored under "id" in SharedPrefs.
                            socialLoginParams.add("refer_id", SharedPrefs.getString(LoginActivity.this, "id"));
                            if (NetworkChecker.getInstance(LoginActivity.this).isNetworkAvailable()) {
                                // The email is saved as temp_username before the request starts.
                                SharedPrefs.setString(LoginActivity.this, "temp_username", object.optString("email"));
                                socialLoginTask = new PostRequestTask(LoginActivity.this, CommonUtil.getDomain1Url(LoginActivity.this) + "/app/client_services/module_login.php/social_login", socialLoginParams, CommonUtil.RequestType.FACEBOOK_LOGIN, LoginActivity.this);
                                CommonUtil.showLoadingOverlay(LoginActivity.this, null, false);
                                socialLoginTask.execute();
                                // Clears the current Facebook session once the request is
                                // underway; the server login uses only the posted form fields.
                                LoginManager.getInstance().logOut();
                            } else {
                                CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
                            }
                        } else {
                            CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login", " graphRequest.getVersion() " + graphRequest.getVersion());
            Bundle parameters = new Bundle();
            // The Graph API returns only the fields listed here; id, name, email and gender feed
            // the form built in the callback.
            parameters.putString("fields", "id, name,email,gender,picture");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        }
    };
    /**
     * Filled from the reply's "client_id" and stored under "client_id" when the session is saved.
     */
    private String clientId;
    /**
     * Both social flows share this builder, and each creates a fresh one before posting.
     */
    private FormBody.Builder socialLoginParams;
    /**
     * for google login
     */
    GoogleSignInClient googleSignInClient;
    /**
     * A successful FORGOT_PASSWORD reply dismisses the dialog held in this static field.
     */
    public static AlertDialog forgotPasswordDialog;

    /**
     * Binds views, applies fonts, wires click listeners, and creates the Facebook callback manager
     * and the Google client before visibility is applied from stored flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        footer = (View) findViewById(R.id.footer);
        userIconText = (CustomTextviews) findViewById(R.id.user_icon_txt);
        passwordIconText = (CustomTextviews) findViewById(R.id.pswrd_icon_txt);
        loginText = (TextView) findViewById(R.id.login_txt);
        forgotPasswordText = (TextView) findViewById(R.id.forgot_pswrd);
        signUpQuestion = (TextView) findViewById(R.id.signUpQues);
        signUpText = (TextView) findViewById(R.id.tv_signUp);
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (ShowHidePasswordEditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login_btn);
        orSectionLayout = (LinearLayout) findViewById(R.id.or_section_layout);
        CommonUtil.applyTypeface(this, userIconText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_K12, 0);
        CommonUtil.applyTypeface(this, passwordIconText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN, 0);
        CommonUtil.applyTypeface(this, loginText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        // The footer starts hidden, and applyWhiteLabelVisibility at the end of onCreate decides
        // its final state.
        footer.setVisibility(View.GONE);
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookButtonImage = (ImageView) findViewById(R.id.btn_fb);
        // This LoginButton is created in code and never added to the layout; it carries the
        // permissions and callback, while the visible image only forwards taps to it through
        // performClick.
        facebookLoginButton = new LoginButton(this);
        // Only the "email" permission is requested, matching the email field the Graph request
        // reads.
        facebookLoginButton.setPermissions(Arrays.asList("email"));
        // Callback registration
        facebookLoginButton.registerCallback(facebookCallbackManager, facebookCallback);
        facebookButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginButton.performClick();
            }
        });
        googleSignInButton = (ImageView) findViewById(R.id.button_sign_in);
        // Configure Google sign-in with the server client id
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.server_client_id)).requestEmail().build();
        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Taps on the Google image go to this activity's onClick, which matches on
        // R.id.button_sign_in.
        googleSignInButton.setOnClickListener(this);
        // Must run after facebookButtonImage, googleSignInButton and the sign-up views are found,
        // because it toggles all of them.
        updateSocialVisibility();
        CommonUtil.applyWhiteLabelVisibility(LoginActivity.this, footer);
    }

    /**
     * Closes the alert and loading dialogs shared through CommonUtil before the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        CommonUtil.dismissAlertDialog();
        CommonUtil.hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Each start with a cached Google account posts a social login at once, without the user
        // tapping anything.
        if (account != null) {
            Toast.makeText(this, "Already Logged In", Toast.LENGTH_SHORT).show();
            handleGoogleSignIn(account);
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Google", "Not Logged in");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the Google image, login button, forgot-password text and
        // sign-up text.
        switch (v.getId()) {
            case R.id.button_sign_in:
                startGoogleSignIn();
                break;
            case R.id.login_btn:
                CommonUtil.hideKeyboard(LoginActivity.this);
                // Both fields are trimmed before the form is built and before the empty checks
                // run.
                username = usernameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                // The form is built before validation, so when a field is empty the builder is
                // simply never posted.
                loginParams = new FormBody.Builder();
                loginParams.add("action", "classlogin");
                loginParams.add("username", username);
                // The same username is posted under two keys, "username" and "user_name".
                loginParams.add("user_name", username);
                loginParams.add("password", password);
                loginParams.add("has_signup", "0");
                // regId is the stored FCM token and device_id comes from CommonUtil.getAndroidId.
                loginParams.add("regId", SharedPrefs.getString(this, "fcm_token"));
                loginParams.add("device_id", CommonUtil.getAndroidId(this));
                // Both fields empty shows one combined message; otherwise the first missing field
                // is named. For example, username "  a " with an empty password trims to "a" and
                // "", so "Enter Password" is shown.
                if (username.toString().trim().equals("") && password.toString().trim().equals("")) {
                    Snackbar.make(parentLayout, "Enter Required Details", Snackbar.LENGTH_SHORT).show();
                } else if (username.toString().trim().equals("")) {
                    Snackbar.make(parentLayout, "Enter Username", Snackbar.LENGTH_SHORT).show();
                } else if (password.toString().trim().equals("")) {
                    Snackbar.make(parentLayout, "Enter Password", Snackbar.LENGTH_SHORT).show();
                } else {
                    // The network is checked before anything starts. Offline shows an alert and
                    // sends nothing; online hands loginTask to the loading dialog and then
                    // executes it.
                    if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                        SharedPrefs.setString(this, "temp_username", username.trim());
                        loginTask = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", loginParams, CommonUtil.RequestType.LOGIN, this);
                        CommonUtil.showLoadingDialog(this, loginTask, "Loading...", false, false);
                        loginTask.execute();
                    } else {
                        CommonUtil.showSimpleAlert(LoginActivity.this, getString(R.string.error_connectivity_heading), getString(R.string.error_connectivity_details));
                    }
                }
                break;
            case R.id.forgot_pswrd:
                // The same "show_sign_up" flag that updateSocialVisibility reads decides between
                // the self-service dialog and an alert pointing the user to their centre admin.
                if (SharedPrefs.getString(LoginActivity.this, "show_sign_up").equals("1")) {
                    new ForgotPasswordDialog(this, this).showDialog();
                } else {
                    CommonUtil.showSimpleAlert(LoginActivity.this, "Information", "To retreive your password contact your Coaching Centre Admin");
                }
                break;
            case R.id.tv_signUp:
                // Sign-up replaces this screen, and finish() removes login from the back stack.
                Intent i = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }

    /**
     * we will call this method to start google sign in process
     **/
    private void startGoogleSignIn() {
        // The Google account picker returns to onActivityResult under request code 3000.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 3000);
    }

    /**
     * Posts a Google social login, and does nothing for a null account. The form matches the
     * Facebook one but uses social_type "gmail" and omits gender and verified.
     */
    private void handleGoogleSignIn(GoogleSignInAccount account) {
        if (account != null) {
            socialLoginParams = new FormBody.Builder();
            socialLoginParams.add("action", "social_login");
            socialLoginParams.add("social_id", account.getId());
            socialLoginParams.add("social_type", "gmail");
            socialLoginParams.add("email", account.getEmail());
            socialLoginParams.add("name", account.getDisplayName());
            socialLoginParams.add("refer_id", SharedPrefs.getString(this, "id"));
            // The email is saved as temp_username before the request starts, as in the Facebook
            // flow.
            SharedPrefs.setString(this, "temp_username", account.getEmail());
            socialLoginTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/app/client_services/module_login.php/social_login", socialLoginParams, CommonUtil.RequestType.GMAIL_LOGIN, this);
            CommonUtil.showLoadingOverlay(this, null, false);
            socialLoginTask.execute();
            // Signs the Google client out once the request has started; the server login uses only
            // the posted fields.
            googleSignInClient.signOut();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 is the request code given in startGoogleSignIn; every other code is treated as a
        // Facebook result.
        if (requestCode == 3000) {
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, and that is
                // only logged, so the user sees no message.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                handleGoogleSignIn(account);
            } catch (ApiException e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login Failed", "handleSignInResult:" + e.toString());
            }
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean isSync) {
        // Assigned only in the empty-reply branches, which are the only paths that reach the final
        // showAlertDialog.
        View.OnClickListener click;
        switch (requestType) {
            case LOGIN:
                // An empty reply hides the loader, prepares a dismiss handler and breaks out to
                // the shared error alert.
                if (result.isEmpty()) {
                    CommonUtil.hideLoadingDialog();
                    click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    };
                } else {
                    try {
                        JSONObject loginResult = new JSONObject(result);
                        // getInt throws JSONException when "success" is missing, which lands in
                        // the crash-report catch below.
                        successCode = loginResult.getInt("success");
                        // success 0 shows the server's message and changes nothing in SharedPrefs.
                        if (successCode == 0) {
                            CommonUtil.hideLoadingDialog();
                            CommonUtil.dismissAlertDialog();
                            CommonUtil.showSimpleAlert(LoginActivity.this, "", loginResult.getString("message"));
                        } else {
                            // user_id and beta_id are stored as soon as they are present, before
                            // the required fields are parsed, so a reply that fails later still
                            // leaves these two saved.
                            if (loginResult.has("user_id")) {
                                SharedPrefs.setString(this, "user_id", loginResult.getString("user_id"));
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "UserId", " " + SharedPrefs.getString(this, "user_id"));

                            }
                            if (loginResult.has("beta_id")) {
                                SharedPrefs.setString(this, "beta_id", loginResult.getString("beta_id"));
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BETA_ID", " " + SharedPrefs.getString(this, "beta_id"));
                            }
                            // Each of these getters needs its key. If any key is missing, for
                            // example "colour", a JSONException skips all remaining saves and goes
                            // to the catch that toasts and sends a crash report.
                            userType = loginResult.getInt("user_type");
                            displayName = loginResult.getString("name");
                            colour = loginResult.getString("colour");
                            centerLogo = loginResult.getString("center_logo");
                            userId = loginResult.getString("user_id");
                            centerName = loginResult.getString("center_name");
                            // For example, {"user_id":"12"} with no beta_id gives betaId "12", and
                            // adding "beta_id":"B7" gives "B7".
                            betaId = loginResult.has("beta_id") ? loginResult.getString("beta_id") : userId;
                            profilePic = loginResult.getString("profile_pic");
                            assignCourse = loginResult.getString("assign_course");
                            courseAssigned = loginResult.getInt("course_assigned");
                            clientId = loginResult.getString("client_id");
                            // Feature flags are written only when present, so an absent key keeps
                            // whatever value was stored earlier.
                            if (loginResult.has("home_menu")) {
                                SharedPrefs.setInt(LoginActivity.this, "home_menu", loginResult.getInt("home_menu"));
                            }
                            if (loginResult.has("show_gk")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_gk", loginResult.getInt("show_gk"));
                            }
                            if (loginResult.has("show_scan")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_scan", loginResult.getInt("show_scan"));
                            }
                            if (loginResult.has("show_e_book")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_e_book", loginResult.getInt("show_e_book"));
                            }
                            if (loginResult.has("show_study_material")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_study_material", loginResult.getInt("show_study_material"));
                            }
                            if (loginResult.has("attendance")) {
                                SharedPrefs.setString(LoginActivity.this, "attendance", loginResult.getString("attendance"));
                            }
                            if (loginResult.has("show_online_sesion")) {
                                SharedPrefs.setString(LoginActivity.this, "show_online_sesion", loginResult.getString("show_online_sesion"));
                                Log.e("online session", "text" + SharedPrefs.getString(LoginActivity.this, "show_online_sesion"));

                            }
                            if (loginResult.has("e_vocket")) {
                                SharedPrefs.setInt(this, "e_vocket", loginResult.getInt("e_vocket"));
                            }
                            // Only user types 0 and 1 save the session and navigate; for any other
                            // type nothing more is stored and no screen opens.
                            if (userType == 0 || userType == 1) {
                                SharedPrefs.setString(this, "logo", centerLogo);
                                SharedPrefs.setString(this, "center_name", centerName);
                                SharedPrefs.setString(this, "name", displayName);
                                SharedPrefs.setString(this, "color", colour);
                                SharedPrefs.setString(this, "user_id", userId);
                                SharedPrefs.setString(this, "profile_pic", profilePic);
                                SharedPrefs.setInt(this, "user_type", userType);
                                SharedPrefs.setString(this, "assign_course", assignCourse);
                                SharedPrefs.setInt(this, "course_assigned", courseAssigned);
                                // Missing "cat_assigned" or "mobile_verification" is stored as 0,
                                // and openNextScreen reads these values, so a reply without
                                // mobile_verification leads to the verification screen.
                                SharedPrefs.setInt(this, "cat_assigned", loginResult.has("cat_assigned") ? loginResult.getInt("cat_assigned") : 0);
                                SharedPrefs.setString(this, "main_cat_id", loginResult.has("main_cat_id") ? loginResult.getString("main_cat_id") : "");
                                SharedPrefs.setString(this, "main_cat_name", loginResult.has("main_cat_name") ? loginResult.getString("main_cat_name") : "");
                                SharedPrefs.setInt(this, "mobile_verification", loginResult.has("mobile_verification") ? loginResult.getInt("mobile_verification") : 0);
                                // This second write of "user_id" replaces the userId stored above
                                // with betaId, so the final value is beta_id whenever the reply
                                // has one.
                                SharedPrefs.setString(LoginActivity.this, "user_id", betaId);
                                SharedPrefs.setString(LoginActivity.this, "client_id", clientId);
                                // The typed credentials from the last login tap are kept under
                                // "user_name" and "password".
                                SharedPrefs.setString(LoginActivity.this, "user_name", username);
                                SharedPrefs.setString(LoginActivity.this, "password", password);
                                initSplashFlow();
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors send a crash report that includes the raw reply, while
                        // other exceptions only show a toast.
                        CommonUtil.hideLoadingDialog();
                        CommonUtil.showToast(this, getString(R.string.error_somethign_went_wrong));
                        CommonUtil.sendCrashReportSimple(this, requestType, result, e);
                    } catch (Exception ex) {
                        CommonUtil.hideLoadingDialog();
                        CommonUtil.showToast(this, getString(R.string.error_somethign_went_wrong));
                    }
                    // Returning here keeps a non-empty reply from reaching the shared error alert
                    // at the end.
                    return;
                }
                break;
            case FORGOT_PASSWORD:
                // The loader is hidden first, so every branch of this case leaves it closed.
                CommonUtil.hideLoadingDialog();
                if (result.isEmpty()) {
                    click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    };
                } else {
                    try {
                        JSONObject forgetPaswrdResult = new JSONObject(result);
                        successCode = forgetPaswrdResult.getInt("success");
                        // Success dismisses the static forgotPasswordDialog and shows the server
                        // message; any other code shows the message and leaves the dialog open.
                        if (successCode == 1) {
                            forgotPasswordDialog.dismiss();
                            CommonUtil.showWarningSnackbar(parentLayout, forgetPaswrdResult.getString("message"));
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "RESULT", "_Devuser" + result.toString());
                        } else {
                            CommonUtil.showSnackbar(parentLayout, ""+forgetPaswrdResult.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    }
                    return;
                }
                break;
            // Both social logins share this parsing. Unlike LOGIN, only "success" and "user_id"
            // are required, and every other field falls back to "" or 0.
            case FACEBOOK_LOGIN:
            case GMAIL_LOGIN:
                CommonUtil.hideLoadingDialog();
                if (result.isEmpty()) {
                    // An empty social reply shows its own alert with a dismiss handler and then
                    // returns, rather than breaking to the shared alert.
                    CommonUtil.showAlertDialog(LoginActivity.this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject login = new JSONObject(result);
                        if (login.getInt("success") == 1) {
                            if (login.has("user_id")) {
                                SharedPrefs.setString(this, "user_id", login.getString("user_id"));
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "UserId", " " + SharedPrefs.getString(this, "user_id"));
                            }
                            if (login.has("beta_id")) {
                                SharedPrefs.setString(this, "beta_id", login.getString("beta_id"));
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BETA_ID", " " + SharedPrefs.getString(this, "beta_id"));
                            }
                            // A missing user_type defaults to 0, so a social login without it
                            // still saves and navigates.
                            if (login.has("user_type")) {
                                userType = login.getInt("user_type");
                            } else {
                                userType = 0;
                            }
                            userId = login.getString("user_id");
                            displayName = login.has("name") ? login.getString("name") : "";
                            colour = login.has("colour") ? login.getString("colour") : "";
                            centerLogo = login.has("center_logo") ? login.getString("center_logo") : "";
                            centerName = login.has("center_name") ? login.getString("center_name") : "";
                            profilePic = login.has("profile_pic") ? login.getString("profile_pic") : "";
                            assignCourse = login.has("assign_course") ? login.getString("assign_course") : "";
                            courseAssigned = login.has("course_assigned") ? login.getInt("course_assigned") : 0;
                            clientId = login.has("client_id") ? login.getString("client_id") : "";
                            if (login.has("home_menu")) {
                                SharedPrefs.setInt(LoginActivity.this, "home_menu", login.getInt("home_menu"));
                            }
                            if (login.has("show_gk")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_gk", login.getInt("show_gk"));
                            }
                            if (login.has("show_scan")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_scan", login.getInt("show_scan"));
                            }
                            if (login.has("show_e_book")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_e_book", login.getInt("show_e_book"));
                            }
                            if (login.has("show_study_material")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_study_material", login.getInt("show_study_material"));
                            }
                            if (login.has("show_doubt")) {
                                SharedPrefs.setInt(LoginActivity.this, "show_doubt", login.getInt("show_doubt"));
                            }
                            if (login.has("attendance")) {
                                SharedPrefs.setString(LoginActivity.this, "attendance", login.getString("attendance"));
                            }
                            if (login.has("e_vocket")) {
                                SharedPrefs.setInt(this, "e_vocket", login.getInt("e_vocket"));
                            }
                            if (userType == 0 || userType == 1) {
                                SharedPrefs.setString(this, "logo", centerLogo);
                                SharedPrefs.setString(this, "center_name", centerName);
                                SharedPrefs.setString(this, "name", displayName);
                                // Social logins store the email and password fields from the
                                // reply, not any typed input, with "" for missing keys.
                                SharedPrefs.setString(this, "user_name", login.has("email") ? login.getString("email") : "");
                                SharedPrefs.setString(this, "password", login.has("password") ? login.getString("password") : "");
                                SharedPrefs.setString(this, "color", colour);
                                // Unlike LOGIN, "user_id" here ends up as the reply's user_id, and
                                // beta_id is kept only under its own "beta_id" key.
                                SharedPrefs.setString(this, "user_id", userId);
                                SharedPrefs.setString(this, "profile_pic", profilePic);
                                SharedPrefs.setInt(this, "user_type", userType);
                                SharedPrefs.setString(this, "assign_course", assignCourse);
                                SharedPrefs.setInt(this, "course_assigned", courseAssigned);
                                SharedPrefs.setInt(this, "cat_assigned", login.has("cat_assigned") ? login.getInt("cat_assigned") : 0);
                                SharedPrefs.setString(this, "main_cat_id", login.has("main_cat_id") ? login.getString("main_cat_id") : "");
                                SharedPrefs.setString(this, "main_cat_name", login.has("main_cat_name") ? login.getString("main_cat_name") : "");
                                SharedPrefs.setInt(this, "mobile_verification", login.has("mobile_verification") ? login.getInt("mobile_verification") : 0);
                                SharedPrefs.setString(LoginActivity.this, "client_id", clientId);
                                initSplashFlow();
                            }
                        } else {
                            // The failure message is parsed as HTML; API 24 and above use the flag
                            // overload, and the "" + concatenation turns the Spanned result into
                            // plain text.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(login.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(login.getString("message")));
                            }
                        }
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        CommonUtil.showToast(this, getString(R.string.error_somethign_went_wrong));
                    }
                }
                return;
            default:
                return;
        }
        CommonUtil.showAlertDialog(this, "Error", "Something went wrong. Please try later", click, 1);
    }

    /**
     * Routes by stored prefs. For example, mobile_verification 1 with cat_assigned 0 opens
     * SelectMainCat; both set to 1 opens ClassroomDashboard when user_type is 1 and B2bDashboard
     * for any other type. finish() keeps login off the back stack.
     */
    private void openNextScreen() {
        CommonUtil.hideLoadingDialog();
        Intent i = null;
        // Verification is checked first, so a 0 here wins over every other flag.
        if (SharedPrefs.getInt(this, "mobile_verification") == 0) {
            i = new Intent(LoginActivity.this, CodeVarificationActivity.class);
        } else if (SharedPrefs.getInt(this, "cat_assigned") == 0) {
            //open selectMainCat
            Log.e("DEVUSER111", "onCreate: " + SharedPrefs.getString(LoginActivity.this, "user_id"));
            i = new Intent(LoginActivity.this, SelectMainCat.class);
        } else {
            i = new Intent(LoginActivity.this, SharedPrefs.getInt(this, "user_type") == 1 ? ClassroomDashboard.class : B2bDashboard.class);
        }
        startActivity(i);
        finish();
    }

    /**
     * Records the current version code under "appVersion" and then opens the next screen. Both
     * login paths call it only after the session values are saved, since openNextScreen reads
     * them.
     */
    private void initSplashFlow() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SplashScreen", "init called");
        int currentVersion = CommonUtil.getAppVersionCode(getApplicationContext());
        SharedPrefs.getInt(getApplicationContext(), "appVersion");
        SharedPrefs.setInt(getApplicationContext(), "appVersion", currentVersion);
        openNextScreen();
    }

    /**
     * Shows the social buttons only when "show_social_login" is exactly "1", and the sign-up text,
     * question and "or" section only when "show_sign_up" is exactly "1"; any other stored value
     * hides them.
     */
    public void updateSocialVisibility() {
        if (SharedPrefs.getString(this, "show_social_login").equals("1")) {
            facebookButtonImage.setVisibility(View.VISIBLE);
            googleSignInButton.setVisibility(View.VISIBLE);
        } else {
            facebookButtonImage.setVisibility(View.GONE);
            googleSignInButton.setVisibility(View.GONE);
        }
        if (SharedPrefs.getString(this, "show_sign_up").equals("1")) {
            signUpText.setVisibility(View.VISIBLE);
            signUpQuestion.setVisibility(View.VISIBLE);
            orSectionLayout.setVisibility(View.VISIBLE);
        } else {
            signUpText.setVisibility(View.GONE);
            signUpQuestion.setVisibility(View.GONE);
            orSectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogResult(String value, String isd_code, String userId) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login ", "getMobileEmailValue value=" + value + " isd_code= " + isd_code + " user_id " + userId);
        ForgotPasswordDialog.dialog.dismiss();
        Intent intent = new Intent(LoginActivity.this, New_OTP_Screen.class);
        intent.putExtra("value", value);
        intent.putExtra("isd_code", isd_code);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }
}
