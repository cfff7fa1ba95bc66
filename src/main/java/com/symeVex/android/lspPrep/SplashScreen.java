/*
 * Runs the launch sequence that decides which screen the app opens on. On each resume without an
 * update dialog, it posts to a common-URL service and stores the returned domains, feature
 * settings and backend version code. If a stored id exists, it first fetches login-screen
 * settings; after that it compares version codes and shows a blocking update dialog when the
 * backend is newer. Once the version passes, it requests storage permission if needed, saves the
 * current version code, and, when a username is saved, logs in in the background and picks the
 * next screen from the reply. All three requests report back through onResponse, keyed by
 * RequestType.
 */
package com.symeVex.android.lspPrep;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.ClassroomDashboard;
import com.symeVex.android.lspPrep.classes.CodeVarificationActivity;
import com.symeVex.android.lspPrep.classes.LoginActivity;
import com.symeVex.android.lspPrep.classes.SelectMainCat;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each move to another app screen (login, code verification, category selection or a dashboard) is
 * followed by finish(), so this activity does not stay on the back stack behind it.
 */
public class SplashScreen extends Activity implements ResponseListener
{

    /**
     * Result of the latest isVersionUpToDate call; true only when the network was available and
     * the backend version code did not exceed the installed one.
     */
    private boolean versionOk;
    /**
     * Stays null until showUpdateDialog builds the dialog. Once it is set, onResume no longer
     * calls fetchCommonUrl, so returning from the store does not restart the launch chain.
     */
    private AlertDialog updateDialog;
    ConstraintLayout parentLayout;
    /**
     * Permissions checked by requestStoragePermission; the array is handed to ActivityCompat
     * together with request code 191.
     */
    String []permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Recomputed on every permission result: set to true first, then cleared if any single grant
     * result is denied.
     */
    boolean permissionsGranted = true;
    /**
     * Increased just before each system permission request. A denial with a count above zero shows
     * the settings dialog instead of the permission snackbar.
     */
    int permissionRequestCount = 0;
    /**
     * Version code reported by the common-URL service. It falls back to the installed app's own
     * code, which makes the check pass, e.g. 0 or missing gives the installed value and 12 <= 12
     * is up to date.
     */
    int backendVersion;
    /**
     * Lets a successful version check trigger requestStoragePermission only once. It is cleared
     * after that call and set again when the user is sent to app settings, so the next resume can
     * ask again.
     */
    boolean firstVersionCheck = true;
    /**
     * Static, so other classes can reach the database opened in onCreate; each onCreate replaces
     * it with a new opened instance.
     */
    public static ClassroomDatabase db;

    /**
     * Logs the Base64 SHA hash of each signing certificate of the app.
     */
    public  static void printHashKey2(Context pContext)
    {
        try
        {
            // GET_SIGNATURES returns the certificates the package was signed with; each one is
            // hashed separately.
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                // "SHA" is the standard Java alias for SHA-1. A new digest is made for each
                // signature, so hashes do not mix across iterations.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, so the encoded text may end with a line break.
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i("FB_Key", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e)
        {
            // Failures are only logged and never rethrown, so a lookup or digest error cannot stop
            // onCreate.
            Log.e("fb_EXcep1", "printHashKey()", e);
        } catch (Exception e)
        {
            Log.e("fb_EXcep1", "printHashKey()", e);
        }
    }
    /**
     * Final step of the chain, reached through onVersionChecked. With no saved username it goes
     * straight to LoginActivity; otherwise it replays the saved credentials to the classroom login
     * service, and onResponse(LOGIN) chooses the next screen.
     */
    private void checkSavedLogin()
    {
        // Trimming means a username of only spaces counts as not logged in, e.g. "  " leads to
        // LoginActivity.
        if(SharedPrefs.getString(this , "user_name").trim().equalsIgnoreCase(""))
        {
            // A loading dialog may still be open from an earlier request, so it is hidden before
            // leaving.
            CommonUtil.hideLoadingDialog();
            startActivity(new Intent(SplashScreen.this ,LoginActivity.class));
            finish();
        }
        else
        {
            if(NetworkChecker.getInstance(this).isNetworkAvailable())
            {
                FormBody.Builder params = new FormBody.Builder();
                // The service receives the same saved username under two keys, "username" and
                // "user_name".
                params.add("username", SharedPrefs.getString(this, "user_name"));
                params.add("user_name", SharedPrefs.getString(this, "user_name"));
                params.add("password" ,SharedPrefs.getString(this , "password"));
                params.add("device_id", CommonUtil.getAndroidId(this));
                // "0" marks this request as a login of an existing account rather than a sign-up.
                params.add("has_signup", "0");
                params.add("regId", SharedPrefs.getString(this , "fcm_token"));
                params.add("action" ,"classlogin" );
                PostRequestTask postTask = new PostRequestTask(SplashScreen.this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtil.RequestType.LOGIN, SplashScreen.this);
                // The task is passed to the loading dialog, which ties the dialog to this request;
                // the dialog is hidden at the top of onResponse.
                CommonUtil.showLoadingDialog(this, postTask, "Loading...", false, false);
                postTask.execute();
            }
            else
            {
                // The snackbar is posted through runOnUiThread so it is built on the main thread.
                SplashScreen.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommonUtil.showNoInternetSnackbar(parentLayout , new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The retry only runs when the network is back; a tap while still
                                // offline does nothing.
                                if(NetworkChecker.getInstance(SplashScreen.this).isNetworkAvailable())
                                {
                                    checkSavedLogin();
                                }
                            }
                        });
                    }
                });
            }
        }
    }
    /**
     * First network step of the launch. It uses the "common_url" saved in SharedPrefs, or the
     * built-in default URL when none is saved. The reply arrives in onResponse(COMMON_URL), which
     * saves the domains that later requests build their URLs from.
     */
    private void fetchCommonUrl()
    {
        if(NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            FormBody.Builder params = new FormBody.Builder();
            params.add("platform", "android");
            PostRequestTask postTask = new PostRequestTask(this, SharedPrefs.getPrefs(this).getString("common_url", "https://www.api-host.example/app/common_services/module_common_services.php/common_url"), params, CommonUtil.RequestType.COMMON_URL, this);
            CommonUtil.showLoadingDialogNoOutsideCancel(this, "", postTask, false);
            postTask.execute();
        }
        else
        {
            // Offline, nothing is sent; the snackbar's action simply calls this method again,
            // which re-checks the network.
            CommonUtil.showNoInternetSnackbar(parentLayout, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    fetchCommonUrl();
                }
            });
        }
    }
    /**
     * Sends the stored "id" as the referral code. It is called only from the COMMON_URL branch
     * when that id is non-empty, and its reply in onResponse(CHECK_LOGIN_CLIENT) runs the version
     * check.
     */
    private void fetchLoginScreenConfig()
    {
        if(NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            FormBody.Builder params = new FormBody.Builder();
            params.add("reffer_code", ""+SharedPrefs.getString(this,"id"));
            // Uses domain1, which the COMMON_URL reply has just saved, so this request must follow
            // fetchCommonUrl.
            PostRequestTask postTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/app/exam_prep_app_upgraded/exam_prep.php/chkLoginScreen", params, CommonUtil.RequestType.CHECK_LOGIN_CLIENT, this);
            CommonUtil.showLoadingDialogNoOutsideCancel(this, "", postTask, false);
            postTask.execute();
        }
        else
        {
            CommonUtil.showNoInternetSnackbar(parentLayout, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    fetchLoginScreenConfig();
                }
            });
        }
    }

    /**
     * call this when version check has been done
     */
    private void onVersionChecked()
    {
        // Saves the installed version code under "appVersion" before continuing, so each pass of
        // the launch chain overwrites the previous value.
        int versionCode = CommonUtil.getAppVersionCode(getApplicationContext());
        int storedVersionCode = SharedPrefs.getInt(getApplicationContext(), "appVersion");
        SharedPrefs.setInt(getApplicationContext(), "appVersion", versionCode);
        checkSavedLogin();
    }
    /**
     * Builds a dialog that cannot be dismissed by the back key or an outside tap. The only exits
     * are opening the store page or choosing Later, which continues with the permission step.
     */
    private void showUpdateDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.update_dialog, null);
        Button update = (Button) dialogView.findViewById(R.id.update);
        Button later = (Button) dialogView.findViewById(R.id.later);
        TextView txt = (TextView) dialogView.findViewById(R.id.update_txt);
        CommonUtil.applyTypeface(this, txt, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
        CommonUtil.applyTypeface(this, update, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, later, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
        dialogBuilder.setView(dialogView);
        // Assigning the field here is what makes onResume skip fetchCommonUrl from now on.
        updateDialog = dialogBuilder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        update.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String PACKAGE_NAME = getPackageName();
                try
                {
                    // Tries the store app's market: URI first. ActivityNotFoundException means no
                    // app handles it, so the browser store page is opened instead. The dialog
                    // itself is not dismissed on this path.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
                } catch (android.content.ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
                }
            }
        });
        later.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Later skips the update: the dialog is closed and launch continues as if the
                // version check had passed.
                updateDialog.dismiss();
                requestStoragePermission();
            }
        });
        updateDialog.show();
    }

    public void requestStoragePermission()
    {
        // Asks only when a permission is missing on Marshmallow or newer; otherwise it goes
        // straight to onVersionChecked. The answer comes back in onRequestPermissionsResult with
        // code 191.
        if (!CommonUtil.hasAllPermissions(this, permissions) && !CommonUtil.isBelowMarshmallow())
        {
            permissionRequestCount++;
            ActivityCompat.requestPermissions(this, permissions, 191);
        }
        else
        {
            onVersionChecked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Only local setup happens here; the network chain starts from onResume, which follows
        // onCreate in the activity lifecycle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        printHashKey2(this);

        db = new ClassroomDatabase(this);
        // The database is opened before any other screen runs, since db is a static field shared
        // across classes.
        db.openDatabase();

        parentLayout = (ConstraintLayout) findViewById(R.id.parent);
    }

    /**
     * Single callback for all three requests. The loading dialog is hidden first in every case,
     * then requestType selects how the reply body is parsed.
     */
    @Override
    public void onResponse(String data, CommonUtil.RequestType requestType, boolean isMessageToBeDisplayed)
    {
        CommonUtil.hideLoadingDialog();
        switch (requestType)
        {
            // The login reply decides the target screen. An empty body or success 0 is shown as a
            // dialog; any other status stores the profile in SharedPrefs and routes on the stored
            // flags.
            case LOGIN: Intent intent;
                        // An empty body gets an error dialog whose button closes the activity; the
                        // break then leaves the switch without parsing anything.
                        if (data.isEmpty())
                        {
                            CommonUtil.showAlertDialog(this, "Error", "Something went wrong. Please try later", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    AlertDialog dialog = CommonUtil.alertDialog;
                                    // The dialog is closed and the activity finished only when the
                                    // shared CommonUtil.alertDialog is still showing.
                                    if (dialog != null && dialog.isShowing())
                                    {
                                        CommonUtil.alertDialog.dismiss();
                                        finish();
                                    }
                                }
                            }, 1);
                            break;
                        }
                        try
                        {
                            JSONObject loginDataJsonObject = new JSONObject(data);
                            int responseStatus = loginDataJsonObject.getInt("success");
                            // Status 0 shows the server's message, and its button sends the user
                            // back to LoginActivity; any other status counts as success.
                            if (responseStatus == 0)
                            {
                                CommonUtil.showAlertDialog(this, "", loginDataJsonObject.getString("message"), new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        CommonUtil.alertDialog.dismiss();
                                        startActivity(new Intent(SplashScreen.this,LoginActivity.class));
                                        finish();
                                    }
                                },  1);
                            }
                            else
                            {
                                // The keys checked with has() are optional and keep their old
                                // saved values when absent. The unguarded reads from center_logo
                                // onward are required: a missing key throws JSONException, leaving
                                // the values already written saved.
                                if(loginDataJsonObject.has("home_menu"))
                                {
                                    int homeMenu = loginDataJsonObject.getInt("home_menu");
                                    SharedPrefs.setInt(this, "home_menu", homeMenu);
                                }
                                if(loginDataJsonObject.has("show_gk"))
                                {
                                    SharedPrefs.setInt(this, "show_gk", loginDataJsonObject.getInt("show_gk"));

                                }
                                if(loginDataJsonObject.has("e_vocket"))
                                {
                                    SharedPrefs.setInt(this, "e_vocket", loginDataJsonObject.getInt("e_vocket"));
                                }
                                if(loginDataJsonObject.has("show_study_material"))
                                {
                                    SharedPrefs.setInt(this, "show_study_material", loginDataJsonObject.getInt("show_study_material"));
                                }
                                if(loginDataJsonObject.has("show_scan"))
                                {
                                    SharedPrefs.setInt(this, "show_scan", loginDataJsonObject.getInt("show_scan"));
                                }
                                if(loginDataJsonObject.has("show_e_book"))
                                {
                                    SharedPrefs.setInt(this, "show_e_book", loginDataJsonObject.getInt("show_e_book"));
                                }
                                if(loginDataJsonObject.has("show_doubt"))
                                {
                                    SharedPrefs.setInt(this, "show_doubt", loginDataJsonObject.getInt("show_doubt"));
                                }
                                if(loginDataJsonObject.has("attendance"))
                                {
                                    SharedPrefs.setString(this, "attendance", loginDataJsonObject.getString("attendance"));
                                }
                                if(loginDataJsonObject.has("user_id"))
                                {
                                    SharedPrefs.setString(this, "user_id", loginDataJsonObject.getString("user_id"));
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "UserId", " " + SharedPrefs.getString(this, "user_id"));
                                }
                                if(loginDataJsonObject.has("show_online_sesion"))
                                {
                                    SharedPrefs.setString(this, "show_online_sesion", loginDataJsonObject.getString("show_online_sesion"));
                                    Log.e("online session","text"+ SharedPrefs.getString(this, "show_online_sesion"));
                                }
                                if(loginDataJsonObject.has("beta_id"))
                                {
                                    SharedPrefs.setString(this, "beta_id", loginDataJsonObject.getString("beta_id"));
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BETA_ID", " " + SharedPrefs.getString(this, "beta_id"));
                                }

                                // The login logo overwrites any "logo" saved earlier by the
                                // CHECK_LOGIN_CLIENT branch.
                                SharedPrefs.setString(this ,"logo",loginDataJsonObject.getString("center_logo"));
                                SharedPrefs.setString(this , "center_name" , loginDataJsonObject.getString("center_name"));
                                SharedPrefs.setString(this , "name" , loginDataJsonObject.getString("name"));
                                SharedPrefs.setString(this , "color" , loginDataJsonObject.getString("colour"));
                                // user_id is written again here from the reply, then replaced by
                                // beta_id when that key exists, e.g. user_id "5" and beta_id "9"
                                // leave "9" saved.
                                SharedPrefs.setString(this , "user_id" , loginDataJsonObject.getString("user_id"));
                                SharedPrefs.setString(this , "profile_pic" , loginDataJsonObject.getString("profile_pic"));
                                SharedPrefs.setInt(this , "user_type" ,loginDataJsonObject.getInt("user_type"));
                                SharedPrefs.setString(this,"assign_course",loginDataJsonObject.getString("assign_course"));
                                SharedPrefs.setInt(this , "course_assigned" ,loginDataJsonObject.getInt("course_assigned"));
                                SharedPrefs.setInt(this , "cat_assigned" , loginDataJsonObject.getInt("cat_assigned"));
                                SharedPrefs.setString(this , "main_cat_id" , loginDataJsonObject.getString("main_cat_id"));
                                SharedPrefs.setString(this , "main_cat_name" , loginDataJsonObject.getString("main_cat_name"));
                                SharedPrefs.setInt(this , "mobile_verification" , loginDataJsonObject.getInt("mobile_verification"));
                                if(loginDataJsonObject.has("beta_id")) SharedPrefs.setString(this , "user_id" , loginDataJsonObject.getString("beta_id"));
                                SharedPrefs.setString(this , "client_id" , loginDataJsonObject.getString("client_id"));


                                String user_id =  SharedPrefs.getString(this , "user_id");
                                int userType =  SharedPrefs.getInt(this , "user_type");
                                intent = new Intent(this, B2bDashboard.class);

                                   // Routing order: mobile_verification 0 goes to code
                                   // verification, else cat_assigned 0 goes to category selection,
                                   // else user_type 1 opens ClassroomDashboard and any other type
                                   // B2bDashboard. For example, 1, 1, 2 leads to B2bDashboard.
                                   startActivity( SharedPrefs.getInt(this , "mobile_verification") == 0 ? new Intent(this,CodeVarificationActivity.class) : SharedPrefs.getInt(this , "cat_assigned") == 0 ? new Intent(SplashScreen.this , SelectMainCat.class) : new Intent(SplashScreen.this , userType == 1 ? ClassroomDashboard.class : B2bDashboard.class));

                                finish();
                            }
                        }
                        catch (JSONException e)
                        {
                            // Malformed or incomplete JSON shows a toast and a retry snackbar that
                            // repeats the login, and the raw reply is sent with the crash report.
                            CommonUtil.showToast(this,getString( R.string.error_somethign_went_wrong));
                            CommonUtil.showRetrySnackbar(parentLayout, getString(R.string.error_somethign_went_wrong), new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    checkSavedLogin();
                                }
                            });
                            CommonUtil.sendCrashReportSimple(this , requestType ,data,e);

                        }
                        catch (Exception ex)
                        {
                            // Any other exception gets the same retry path, but no crash report.
                            CommonUtil.showRetrySnackbar(parentLayout, getString(R.string.error_somethign_went_wrong), new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    checkSavedLogin();
                                }
                            });
                        CommonUtil.showToast(this,getString( R.string.error_somethign_went_wrong));
                }
                break;
            // The common-URL reply counts as successful for any positive status. It saves the four
            // domains, then either fetches login-screen settings when an id is stored or runs the
            // version check directly.
            case COMMON_URL:
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("success") > 0)
                    {
                        SharedPrefs.setString(this,"domain1",jsonObject.getString("domain1"));
                        SharedPrefs.setString(this,"domain2",jsonObject.getString("domain2"));
                        SharedPrefs.setString(this,"domain3",jsonObject.getString("domain3"));
                        SharedPrefs.setString(this,"domain4",jsonObject.getString("domain4"));
                        // A default MathJax script URL is used when the reply has no mathmlUrl.
                        String url = jsonObject.has("mathmlUrl") ? jsonObject.getString("mathmlUrl") : "https://www.api-host.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML";
                        SharedPrefs.setString(this,"mathmlUrl", url);

                        // show_social_login, show_sign_up and white_lable are required; a missing
                        // one throws and lands in the retry snackbar below.
                        SharedPrefs.setString(this , "show_social_login" , jsonObject.getString("show_social_login"));
                        SharedPrefs.setString(this , "show_sign_up" , jsonObject.getString("show_sign_up"));
                        SharedPrefs.setString(this, "white_lable", jsonObject.getString("white_lable"));
                        SharedPrefs.setString(this, "privacy_policy", jsonObject.has("privacy_policy") ? jsonObject.getString("privacy_policy") : "");
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "COMMOM_URL ", "here result=" + data);
                        backendVersion = jsonObject.has("version_code") ? jsonObject.getInt("version_code") : CommonUtil.getAppVersionCode(this);

                        if(!TextUtils.isEmpty(SharedPrefs.getString(this,"id")))
                        {
                            fetchLoginScreenConfig();
                        }
                        else
                        {
                            // Calling isVersionUpToDate may show the update dialog or re-enter
                            // onResume; permission is requested only when the check passes on the
                            // first pass.
                            versionOk = isVersionUpToDate();
                            if(versionOk && firstVersionCheck)
                            {
                                requestStoragePermission();
                                firstVersionCheck = false;
                            }
                        }
                    }
                    else
                    {
                        // A non-positive status shows the server's message, with no retry action.
                        CommonUtil.showSnackbar(parentLayout, CommonUtil.getMessageFromJson(data));
                    }
                }
                catch (Exception e)
                {
                    // Any parsing failure offers a retry of the whole common-URL request.
                    CommonUtil.showRetrySnackbar(parentLayout, getString(R.string.error_somethign_went_wrong), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            fetchCommonUrl();
                        }
                    });
                    e.printStackTrace();
                }
                break;
            // This branch needs exactly 1 as success, unlike COMMON_URL, which accepts any
            // positive value. Every stored field is optional, and then the same version check
            // runs.
            case CHECK_LOGIN_CLIENT:
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("success") == 1)
                    {
                        if(jsonObject.has("disable_social_login"))
                        {
                            // The integer is stored as text, e.g. 1 becomes "1".
                            SharedPrefs.setString(this, "social_login_show", "" + jsonObject.getInt("disable_social_login"));
                        }
                        if(jsonObject.has("disable_signup"))
                        {
                            SharedPrefs.setString(this, "signup_show", "" + jsonObject.getInt("disable_signup"));
                        }
                        if(jsonObject.has("client_name"))
                        {
                            SharedPrefs.setString(this, "client_name", jsonObject.getString("client_name"));
                        }
                        if(jsonObject.has("client_id"))
                        {
                            // Saved under "client_id_new", kept apart from the "client_id" the
                            // login reply writes.
                            SharedPrefs.setString(this, "client_id_new", jsonObject.getString("client_id"));
                        }
                        if(jsonObject.has("type"))
                        {
                            SharedPrefs.setString(this, "type", jsonObject.getString("type"));
                        }
                        if(jsonObject.has("logo"))
                        {
                            SharedPrefs.setString(this, "logo", jsonObject.getString("logo"));
                        }
                        versionOk = isVersionUpToDate();
                        if(versionOk && firstVersionCheck)
                        {
                            requestStoragePermission();
                            firstVersionCheck = false;
                        }
                    }
                    else
                    {
                        CommonUtil.showSnackbar(parentLayout, CommonUtil.getMessageFromJson(data));
                    }
                }
                catch (Exception ex)
                {
                    CommonUtil.showRetrySnackbar(parentLayout, getString(R.string.error_somethign_went_wrong), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fetchLoginScreenConfig();
                        }
                    });
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR , "Exception" , ""+ex.toString());
                }
        }

    }
    /**
     * Returns true only when online and backendVersion <= installed version. A newer backend shows
     * the update dialog and returns false; offline, it re-runs onResume, which fetches again or
     * shows the no-internet snackbar, and also returns false.
     */
    public boolean isVersionUpToDate()
    {
        if(NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            int appVersion = CommonUtil.getAppVersionCode(this);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "version", "backend= " + backendVersion + " frontend= " + appVersion);
            if (backendVersion <= appVersion)
            {
                return  true;
            }
            else
            {
                // Example: backend 14 against installed 12 shows the update dialog, and the method
                // falls through to return false.
                showUpdateDialog();
            }
        }
        else
        {
            onResume();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Callback for requestStoragePermission. It continues the launch only when every result is
        // granted and the permissions check confirms it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With an empty results array the flag stays true, so only the hasAllPermissions check
        // below decides whether to continue.
        permissionsGranted = true;
        for (int i = 0; i < grantResults.length;i++)
        {
            if(grantResults[i] == PackageManager.PERMISSION_DENIED)
            {
                permissionsGranted = false;
            }
        }
        if(permissionsGranted)
        {
            if(requestCode == 191)
            {
                if(CommonUtil.hasAllPermissions(this, permissions))
                {
                    onVersionChecked();
                }
            }
        }
        else
        {
            // requestStoragePermission increases the count before each request, so a denial after
            // that shows the settings dialog; the snackbar applies only while the count is still
            // zero.
            if(permissionRequestCount >0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Acme Learn app needs permissions to work efficiently. For smooth functioning, please click OK and give mobile app the permissions under the Permissions option.");
                builder.setTitle("Request for Permissions");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // Setting this flag again lets the next version check call
                        // requestStoragePermission after the user returns from app settings and
                        // onResume runs.
                        firstVersionCheck = true;
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // Declining closes the activity, so the launch chain stops here.
                        finish();
                    }
                });
                builder.create().show();
            }
            else
            {
                CommonUtil.showPermissionSnackbar(parentLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestStoragePermission();
                    }
                });
            }
        }
    }

    /**
     * Restarts the chain on each resume while no update dialog exists. Offline, the snackbar's
     * action calls this method again, and isVersionUpToDate also calls it when the network drops.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if(updateDialog == null)
        {
            if(NetworkChecker.getInstance(this).isNetworkAvailable())
            {
                fetchCommonUrl();
            }
            else
            {
                CommonUtil.showNoInternetSnackbar(parentLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    onResume();
                    }
                });
            }
        }
    }
    }
