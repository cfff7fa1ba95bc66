/*
 * Static helpers used across the app's screens: loading fonts and applying them to widgets,
 * formatting dates and durations, converting and sorting JSON, exporting and clearing test rows in
 * the local database, snackbars, toasts, alert and loading dialogs, intents for URLs, PDFs and the
 * store, permission checks, and building the HTTP client and form bodies. The class keeps mutable
 * static UI state: one alert dialog, one loading dialog with its animation, and one toast. Showing
 * a new one of a kind replaces the reference held before, and the dismiss methods act on whatever
 * is held at that moment. Network helpers read base URLs and credentials from SharedPrefs, pass
 * values through EDProcess, and post through PostRequestTask.
 */
package com.symeVex.android.lspPrep.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {


    /**
     * Shared by showCustomDialog, showAlertDialogWithButtons and dismissAlertDialog. The default
     * button listeners read this field when clicked, not when built, so a click dismisses
     * whichever dialog the field holds at that moment.
     */
    public static AlertDialog alertDialog;
    /**
     * At most one loading dialog is referenced at a time, because showLoadingDialogInternal
     * dismisses and clears the previous one before creating a new one. dismissLoadingDialog sets
     * it back to null.
     */
    public static Dialog loadingDialog;
    /**
     * Kept so that showToast can cancel the previous toast before making a new one. Without the
     * cancel, rapid calls would queue messages one after another.
     */
    private static Toast toast;
    /**
     * Set from the loading icon's background each time a loading dialog is built, and started
     * right after the dialog is shown. It is never stopped here; it goes away with the dialog's
     * view.
     */
    public static AnimationDrawable loadingAnimation;

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Maps a FontType to a file under the assets "fonts" folder and builds a new Typeface from it
     * on every call, so frequent callers pay the asset load each time. The file name starts as the
     * CALIBRI file, so a constant without a case falls back to that font. Each of the 15 current
     * constants has its own case. A null fontType throws a NullPointerException at the switch.
     */
    public static Typeface loadFont(Context context, FontType fontType) {
        String assetString = "calibri.ttf";
        switch (fontType) {
            case CALIBRI: {
                assetString = "calibri.ttf";
                break;
            }
            case ICON_FONT: {
                assetString = "icomoon.ttf";
                break;
            }
            case BEBAS: {
                assetString = "bebas.ttf";
                break;
            }
            case BEBAS_NUE: {
                assetString = "bebas_neue_regular.ttf";
                break;
            }
            case AWESOME: {
                assetString = "awesome.ttf";
                break;
            }
            case ICON_FONT_LOGIN: {
                assetString = "icomooon.ttf";
                break;
            }
            case ICOMOON_TEST_PLATFORM: {
                assetString = "icomoon_test_platform.ttf";
                break;
            }
            case B2B_ICONS: {
                assetString = "icomoon_b2b.ttf";
                break;
            }
            case WEBLYSLEEK_BOLD: {
                assetString = "weblysleekuisl.ttf";
                break;
            }
            case ICON_FONT_K12: {
                assetString = "icomoon_k12.ttf";
                break;
            }
            case ICON_FONT_EXAMPREP: {
                assetString = "icomoon_examprep.ttf";
                break;
            }
            case ICON_FONT2: {
                assetString = "icomoonn.ttf";
                break;
            }
            case ICON_FONT1: {
                assetString = "icomoonm.ttf";
                break;
            }
            case CATEGORY_FONT: {
                assetString = "category_icomoon.ttf";
                break;
            }
            case SESSION_FONT: {
                assetString = "session_icomoon.ttf";
                break;
            }
            default: {
                break;
            }

        }
        // The asset path is "fonts/" plus the chosen file name, for example "fonts/bebas.ttf" for
        // BEBAS. A missing asset makes createFromAsset throw.
        return Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + assetString);

    }

    /**
     * Add days in current date
     *
     * @param days
     * @return
     */
    public static String getFutureDate(int days) {
        // Adds the day count to the current moment through Calendar, so month and year rollover
        // are handled and a negative count moves backwards. The result keeps the current time of
        // day and uses "yyyy-MM-dd HH:mm:ss" in the device's default locale.
        Date date = new Date();

        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(date);
        nowDate.add(Calendar.DATE, days);

        date = nowDate.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return sdf.format(date);

    }

    /**
     * Splits a millisecond count into days, hours, minutes and seconds. Each smaller unit is taken
     * from the total and the larger units are subtracted. Example: 90061000 ms gives days=1,
     * hours=25-24=1, minutes=1501-1440-60=1, seconds=90061%60=1, so the result is "1 day
     * 01:01:01".
     */
    public static String formatDuration(long milliseconds) {
        String finalTimerString = "";

        // The millisecond constants are int products but fit: 24*60*60*1000 is 86400000.
        // Math.round on a long returns the same long.
        long days = Math.round(milliseconds) / (24 * 60 * 60 * 1000);
        long hours = (Math.round(milliseconds) / (60 * 60 * 1000)) - (24 * days);
        long minutes = (Math.round(milliseconds) / (60 * 1000)) - (24 * 60 * days) - (60 * hours);
        long seconds = (Math.round(milliseconds) / 1000) % 60;

        String daysString = "";
        if (days == 1) {
            daysString = String.format(Locale.ENGLISH, "%d day ", days);
        }
        if (days > 1) {
            daysString = String.format(Locale.ENGLISH, "%d days ", days);
        }
        // The hour field appears only when hours is non-zero. Example: 125000 ms gives "02:05". A
        // whole day with zero hours, such as 86400000 ms, gives "1 day 00:00".
        if (hours > 0) {
            finalTimerString = daysString + String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);

        } else {
            finalTimerString = daysString + String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        }
        return finalTimerString;
    }


    /**
     * Builds the JSON body for submitting a finished test. It reads the per-question rows and the
     * test header fields from the local database for the current user (user_id from SharedPrefs),
     * then adds the name stored under "name". Any exception, including a null cursor or a cursor
     * with no rows, is caught and the method returns "" instead of partial JSON.
     */
    public static String buildTestResultJson(Context context, String testId, int testType, String challangeId, String id, String category) {
        String postData = "";
        try {
            JSONObject testJson = new JSONObject();
            String userId = SharedPrefs.getString(context, "user_id");
            ClassroomDatabase db = CommonUtil.getDatabase(context);
            // Both ids are placed inside quoted SQL literals below, so single quotes are doubled
            // first. Without this step, an id containing a quote would end the literal early.
            String safeTestId = escapeSqlValue(testId);
            String safeUserId = escapeSqlValue(userId);
            String[] setColumns = {"question_id", "time", "answer_given", "result", "correct", "section_no", "ques_type"};
            // LIKE with no wildcard compares text; in SQLite it ignores ASCII case, and any "%" or
            // "_" inside the test id act as wildcards.
            String setWhereClause = "test_id like '" + safeTestId + "' AND user_id = '" + safeUserId + "'";

            // Rows come back ordered by the id column, so the "questions" array follows insertion
            // order.
            Cursor setCursor = db.queryRows("test_details",
                    setColumns, setWhereClause, "id");
            String setTestName = db.queryFirstString("test_info", "test_name",
                    "test_id like '" + safeTestId + "' AND user_id = '" + safeUserId + "'");
            String setTestBy = SharedPrefs.getString(context, "name");
            String setStartTime = db.queryFirstString("test_info", "stamptime",
                    "test_id like '" + safeTestId + "' AND user_id = '" + safeUserId + "'");
            String setRating = db.queryFirstString("test_info", "rating",
                    "test_id like '" + safeTestId + "' AND user_id = '" + safeUserId + "'");
            String setComment = db.queryFirstString("test_info", "comment",
                    "test_id like '" + safeTestId + "' AND user_id = '" + safeUserId + "'");

            // Both "C1" and "C2", in any case, are sent as category "0". Other values pass through
            // unchanged.
            if (category.equalsIgnoreCase("C1")) {
                category = "0";
            } else if (category.equalsIgnoreCase("C2")) {
                category = "0";
            }

            String setPrefs = "";
            // Only type 3 adds extra attribute-like text after the category. Example: category
            // "5", id "77", challangeId "9" gives WhichCategory = 5 test_type = "3" test_taken =
            // "77" challenge_id = "9".
            if (testType == 3)
                setPrefs = " test_type = \"" + testType + "\"" + " test_taken = \"" + id + "\"" + " challenge_id = \"" + challangeId + "\"";

            testJson.put("username", setTestBy);
            testJson.put("name", setTestName);
            testJson.put("id", testId);
            testJson.put("ip", "");
            testJson.put("starttime", setStartTime);
            testJson.put("WhichCategory", category + setPrefs);
            // Comment and rating are sent only when the test id has no "gen" in it, the test type
            // is 1, and both stored values are non-empty and not "NA" in any letter case.
            if (!testId.contains("gen"))
                if (testType == 1) {
                    if (!TextUtils.isEmpty(setComment) && !TextUtils.isEmpty(setRating))
                        if (!setComment.equalsIgnoreCase("NA") && !setRating.equalsIgnoreCase("NA")) {
                            testJson.put("comment", setComment);
                            testJson.put("rating", setRating);
                        }
                }


            JSONArray jsonQuesArray = new JSONArray();
            // With no rows, moveToFirst returns false, and the first getInt in the do-while
            // throws. The catch then turns the whole result into "".
            if (setCursor != null) {
                setCursor.moveToFirst();
            }
            // A do-while is used because moveToFirst has already placed the cursor on row one. A
            // plain while on moveToNext would skip that row.
            do {
                JSONObject jsonObj = new JSONObject();
                // getColumnIndex returns -1 for a missing column, so every name read here must be
                // in setColumns above.
                jsonObj.put("sec_no", setCursor.getInt(setCursor.getColumnIndex("section_no")));
                jsonObj.put("type", setCursor.getInt(setCursor.getColumnIndex("ques_type")));
                jsonObj.put("qid", setCursor.getInt(setCursor.getColumnIndex("question_id")));
                jsonObj.put("useranswer", setCursor.getString(setCursor.getColumnIndex("answer_given")));
                jsonObj.put("correctanswer", setCursor.getString(setCursor.getColumnIndex("correct")));
                jsonObj.put("result", setCursor.getInt(setCursor.getColumnIndex("result")));
                jsonObj.put("time", setCursor.getInt(setCursor.getColumnIndex("time")));
                jsonQuesArray.put(jsonObj);
            } while (setCursor.moveToNext());
            testJson.put("questions", jsonQuesArray);
            postData = testJson.toString();
        } catch (Exception e) {
            postData = "";
            e.printStackTrace();
        }

        return postData;
    }


    /**
     * The title argument is not passed on. The dialog shows only the animated icon from the
     * loading layout.
     */
    public static void showLoadingDialog(Context context, PostRequestTask task, String title,
                                         boolean isCancellable, boolean isOutsideCancellable) {

        showLoadingDialogInternal(context, task, isCancellable, isOutsideCancellable);
    }

    /**
     * Does nothing for a null context. Otherwise it first dismisses any loading dialog already
     * held, then builds a new titleless Dialog with a transparent background around the loading
     * layout and keeps it in the static field.
     */
    private static void showLoadingDialogInternal(Context context, final PostRequestTask task,
                                                  boolean isCancellable, boolean isOutsideCancellable) {

        if (context == null) {
            return;
        }

        dismissLoadingDialog();
        loadingDialog = new Dialog(context);


        LayoutInflater mInflater = LayoutInflater.from(context);
        View progressedView = mInflater.inflate(R.layout.loading_layout, null);

        LinearLayout lyt_loading = progressedView.findViewById(R.id.loading_layout);
        lyt_loading.setVisibility(View.VISIBLE);
        ImageView image = (ImageView) lyt_loading.findViewById(R.id.loading_icon);
        // The animation must be set as the background resource first, because the
        // AnimationDrawable is read back from the background on the next line.
        image.setBackgroundResource(R.drawable.loading_anim);

        loadingAnimation = (AnimationDrawable) image.getBackground();

        try {
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(progressedView);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(isCancellable);
            loadingDialog.setCanceledOnTouchOutside(isOutsideCancellable);
            // Cancelling the dialog, by back press or outside touch when allowed, also cancels the
            // associated request with interruption. Overlay calls pass a null task, and then
            // cancelling only closes the dialog.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    if (task != null) {
                        task.cancel(true);
                    }
                }
            });
            // show() runs before start() so the animation begins on an attached window. The later
            // guarded show() only runs if the dialog is not already showing, and only for an
            // Activity that is not finishing.
            loadingDialog.show();
            loadingAnimation.start();
            if (context instanceof Activity && !((Activity) context).isFinishing())
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * send crash report to server
     *
     * @param context
     * @param requestType - the action in which the exception is occured
     * @param params      - form parameters to send with the report
     * @param errMsg      - the result text to report
     * @param exception   - the occuring exception
     */
    public static void sendCrashReport(Context context, RequestType requestType,
                                       FormBody.Builder params, String errMsg, Exception exception) {
        // A report is sent only when an exception is given, its text does not contain "activity
        // running?" in any letter case, and the network is reported available. The text check
        // skips the error raised when a window is shown for a dead activity.
        try {
            if (exception != null && !exception.toString().toLowerCase().contains("activity running?")) {
                NetworkChecker mNetworkChecker = NetworkChecker
                        .getInstance(context);
                if (mNetworkChecker.isNetworkAvailable()) {
                    // Fields are added to the caller's builder itself, so a builder passed in
                    // should not be reused for another request afterwards.
                    if (params == null) {
                        params = new FormBody.Builder();
                    }
                    // "type" carries the RequestType constant's name, "result" the message, and
                    // "exception" the full stack trace text from Log.
                    params.add("type", "" + requestType);//put error source
                    params.add("result", errMsg);
                    params.add("exception", Log.getStackTraceString(exception));//put exception

                    // The endpoint is built on the domain2 base from getDomain2Url, which falls
                    // back to a fixed default when that preference is empty.
                    final String url = CommonUtil.getDomain2Url(context) + "/app/exam_prep_app_upgraded/exam_prep.php/crash_report";
                    // The response is ignored, and failures inside the reporting path are only
                    // printed. Reporting never throws into the caller.
                    new PostRequestTask(context, url, params, RequestType.ERROR_REPORT, new ResponseListener() {

                        @Override
                        public void onResponse(String result, RequestType requestType, boolean status) {
                        }
                    }).execute();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * send simple crash report to the server
     *
     * @param context     - calling activity
     * @param requestType - error occurred at
     * @param errMsg      - the occuring error
     * @param exception   - the raised exception
     */

    public static void sendCrashReportSimple(Context context, RequestType requestType,
                                             String errMsg, Exception exception) {
        // Same filtering and endpoint as sendCrashReport, but always starts from an empty form
        // body, so only type, result and exception are sent.
        try {
            if (exception != null && !exception.toString().toLowerCase().contains("activity running?")) {
                NetworkChecker mNetworkChecker = NetworkChecker
                        .getInstance(context);
                if (mNetworkChecker.isNetworkAvailable()) {
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("type", "" + requestType);//put error source
                    params.add("result", errMsg);
                    params.add("exception", Log.getStackTraceString(exception));

                    final String url = CommonUtil.getDomain2Url(context) + "/app/exam_prep_app_upgraded/exam_prep.php/crash_report";
                    new PostRequestTask(context, url, params, RequestType.ERROR_REPORT, new ResponseListener() {

                        @Override
                        public void onResponse(String result, RequestType requestType, boolean status) {
                        }
                    }).execute();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public static void showLoadingDialogNoOutsideCancel(Context context, String title,
                                                        final PostRequestTask task, boolean isFullSizePopup) {
        // The fourth argument is passed as isCancellable, so back-press cancellation follows
        // isFullSizePopup. Touching outside never cancels this dialog.
        showLoadingDialogInternal(context, task, isFullSizePopup, false);
    }

    /**
     * LoadingOverlay
     *
     * @param context
     * @param version
     */
    public static void showLoadingOverlay(Context context, String version, boolean isFullSizePopup) {
        // Neither version nor title is used. A null task means cancelling the overlay stops
        // nothing else.
        showLoadingDialogInternal(context, null, isFullSizePopup, false);
    }

    /**
     * Dismisses the held loading dialog if it is showing, and clears the field in finally, even if
     * dismiss throws (for example when its window is already gone). Calling it twice is harmless.
     */
    public static void dismissLoadingDialog() {

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }

    public static void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    /**
     * show alert dialog
     *
     * @param mContext       - calling activity
     * @param title          - title or alertdialog
     * @param message        -messgae
     * @param mCallback      -callback to get user choice
     * @param numOfButtons   - number of buttons in box
     */
    public static void showAlertDialog(Context mContext, String title,
                                       String message, final View.OnClickListener mCallback,
                                       int numOfButtons) {
        // A null context shows nothing. The dialog gets the default "OK" and "Cancel" texts, and
        // the callback is attached only to the positive button.
        if (mContext == null) {
            return;
        }
        showAlertDialogWithButtons(mContext, title, message, mCallback, numOfButtons, null, null);
    }

    /**
     * Builds a non-cancellable dialog from the dialog_view layout. An empty title hides the whole
     * title bar, cross == 0 hides the close icon, and any numOfButtons other than 2 hides the
     * negative button. Before building, it dismisses any dialog held in alertDialog and clears the
     * field.
     */
    public static void showCustomDialog(Context mContext, String title,
                                        String message, final View.OnClickListener posCallback, final View.OnClickListener negCallback,
                                        int numOfButtons, String positveText, String negativeText, int cross) {
        try {


            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            alertDialog = null;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View dialogView = mInflater.inflate(R.layout.dialog_view, null);
        View titleLayout = dialogView.findViewById(R.id.dialog_view_title);
        CustomTextviews txtTitle = (CustomTextviews) titleLayout.findViewById(R.id.dialog_title_text);
        CustomTextviews close = (CustomTextviews) titleLayout.findViewById(R.id.cross_icon);
        txtTitle.setFont(FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);

        TextView txtMsg = (TextView) dialogView.findViewById(R.id.dialog_message);
        Button positive = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        Button negative = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
        applyTypeface(mContext, txtMsg, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        applyTypeface(mContext, positive, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        applyTypeface(mContext, negative, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        close.setFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
        txtTitle.setFont(FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);
        if (cross == 0) {
            close.setVisibility(View.GONE);
        } else {
            close.setVisibility(View.VISIBLE);
        }


        // title.equals requires a non-null title. An empty string hides the title bar, while the
        // text is still set on the hidden view.
        if (title.equals(""))
            titleLayout.setVisibility(View.GONE);
        txtTitle.setText(title);

        // The message is parsed as HTML, so markup such as bold tags renders and plain text with
        // "<" may be taken as a tag. The legacy-mode overload exists only from API 24, and older
        // versions use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            txtMsg.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtMsg.setText(Html.fromHtml(message));
        }
        // Empty or null button texts fall back to "OK" and "Cancel".
        if (TextUtils.isEmpty(positveText))
            positive.setText("OK");
        else
            positive.setText(positveText);
        if (numOfButtons != 2) {
            negative.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(negativeText))
            negative.setText("Cancel");
        else
            negative.setText(negativeText);

        alertBuilder.setView(dialogView);
        alertDialog = alertBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // A supplied callback replaces the default dismiss action. That listener must dismiss the
        // dialog itself, for example through dismissAlertDialog, or the non-cancellable dialog
        // stays open.
        if (posCallback == null) {
            positive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else
            positive.setOnClickListener(posCallback);

        if (negCallback == null) {
            negative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                }
            });
        } else
            negative.setOnClickListener(negCallback);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Unlike showAlertDialogWithButtons, this shows the dialog without checking whether the
        // context is a live Activity.
        alertDialog.show();
    }

    /**
     * Builds a non-cancellable dialog from the alert_dialog layout and stores it in alertDialog
     * without dismissing the one held before. An empty title hides the title, its separator and
     * the close icon together. The positive button runs the callback if one is given, while the
     * negative and close buttons always just dismiss.
     */
    public static void showAlertDialogWithButtons(Context mContext, String title,
                                                  String message, final View.OnClickListener mCallback,
                                                  int numOfButtons, String positiveButtonText, String negativeButtonText) {
        if (mContext == null) {
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View dialogView = mInflater.inflate(R.layout.alert_dialog, null);

        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        View separator = dialogView.findViewById(R.id.header_separator);
        TextView closeIcon = (TextView) dialogView.findViewById(R.id.cross);
        TextView text = (TextView) dialogView.findViewById(R.id.text);
        TextView positive = (TextView) dialogView.findViewById(R.id.positive);
        TextView negative = (TextView) dialogView.findViewById(R.id.negative);

        applyTypeface(mContext, closeIcon, WidgetType.TEXTVIEW, FontType.ICON_FONT, Typeface.NORMAL);

        // title must be non-null because equals is called on it.
        if (title.equals("")) {
            titleView.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            closeIcon.setVisibility(View.GONE);
        }
        titleView.setText(title);
        text.setText(message);
        if (TextUtils.isEmpty(positiveButtonText))
            positive.setText("OK");
        else
            positive.setText(positiveButtonText);

        // With one button, the positive button gets zero width, weight 0.5 and no margins, so it
        // takes a share of the row instead of stretching across. The height comes from the
        // button_height dimension.
        if (numOfButtons != 2) {
            int buttonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.button_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, buttonHeight, 0.5f);
            params.setMargins(0, 0, 0, 0);
            positive.setLayoutParams(params);
            negative.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(negativeButtonText))
            negative.setText("Cancel");
        else
            negative.setText(negativeButtonText);

        alertBuilder.setCancelable(false);
        alertBuilder.setView(dialogView);
        alertDialog = alertBuilder.create();
        if (mCallback == null) {
            positive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else
            positive.setOnClickListener(mCallback);

        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // context will be null if activity is not in
        // focus. So, very important to check this.

        try {
            // The dialog is shown only for an Activity that is not finishing. Other contexts build
            // and store the dialog but never show it.
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing())
                if (alertDialog != null && !alertDialog.isShowing())
                    alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the held alert dialog if it is showing, and always clears the field in finally.
     * The default button listeners then cannot reach that dialog through the field.
     */
    public static void dismissAlertDialog() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            alertDialog = null;
        }

    }

    /**
     * clear all test data from local machine
     *
     * @param context      - calling activity
     * @param testId       - test id of test
     * @param userId       - id of the user whose data is cleared
     * @param clearAllInfo - true to remove all test info rows, false to remove only rows flagged DTflag = 'Y'
     */
    public static void clearTestData(Context context, String testId,
                                     String userId, boolean clearAllInfo) {

        // Deletes the local rows of one test for one user from several tables, building the WHERE
        // clauses from quote-escaped values. Only the test_info delete depends on clearAllInfo.
        ClassroomDatabase db = CommonUtil.getDatabase(context);
        String safeTestId = escapeSqlValue(testId);
        String safeUserId = escapeSqlValue(userId);

        // When clearAllInfo is false, this prefix limits the test_info delete to rows flagged
        // DTflag = 'Y'. The trailing "AND " joins it to the user condition. When true, the empty
        // prefix removes every test_info row for the test and user.
        String preWhere = "DTflag = 'Y'  AND ";
        if (clearAllInfo)
            preWhere = "";
        //cleaning test details
        db.delete("test_json", "test_id = '" + safeTestId + "' AND user_id= '" + safeUserId + "'", null);

        db.delete("test_info", "test_id = '" + safeTestId + "'  AND " + preWhere + "user_id= '" + safeUserId + "'", null);
        db.delete("resume_test", "test_id = '" + safeTestId + "' AND user_id= '" + safeUserId + "'", null);
        db.delete("ttaken_table", "test_id = '" + safeTestId + "' AND user_id= '" + safeUserId + "'", null);
        db.delete("resume_question", "test_id = '" + safeTestId + "' AND user_id= '" + safeUserId + "'", null);
        db.delete("resume_test", "test_id = '" + safeTestId + "' AND user_id= '" + safeUserId + "'", null);

    }

    /**
     * log bundle values
     *
     * @param mIntent - extras to log
     */
    public static void logIntentExtras(Bundle mIntent) {
        {
            // Joins every key and value as "key:value," inside brackets; a trailing comma is left,
            // for example "[a:1,b:x,]". The line goes through logMessage with level e, and a null
            // bundle logs nothing.
            if (mIntent != null) {
                String details = "";
                Set<String> intentKeys = mIntent.keySet();
                Iterator<String> keyIterator = intentKeys.iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    Object value = mIntent.get(key);
                    details += key + ":" + value + ",";
                }
                details = "[" + details + "]";
                CommonUtil.logMessage(LogLevel.e, "getIntentValueLog", "extras=" + details);
            }
        }
    }

    /**
     * hide a view
     *
     * @param v
     */
    public static void collapseView(final View v) {
        // Shrinks the view from its current measured height to zero, then sets it GONE on the last
        // frame. The height is read once before the animation, so the view should already be laid
        // out. An unmeasured view has height 0 and a zero-length animation.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Height falls linearly with the interpolated time. Example: 300 px at time
                    // 0.25 becomes 300 - 75 = 225 px. requestLayout applies each step.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * show a view, growing it from zero height
     *
     * @param v
     */
    public static void expandView(final View v) {
        // Measures the wrap-content height the view wants, then sets the height to 0 before making
        // it visible, so it starts collapsed and grows in.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // On the final frame, the height returns to WRAP_CONTENT instead of the measured
                // pixel value, so later content changes can resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // Expand speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * show a no internet snackbar with a retry action
     *
     * @param view
     * @param listener
     */
    public final static void showNoInternetSnackbar(View view, View.OnClickListener listener) {
        // The indefinite snackbar stays until dismissed or until RETRY is pressed. The listener
        // runs on RETRY, and the snackbar then closes. The message view is found by the Material
        // snackbar_text id to recolor it white.
        Snackbar snackbar = Snackbar.make(view, "No internet connection!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RETRY", listener);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView tvMsg = (TextView) sbView.findViewById(R.id.snackbar_text);
        tvMsg.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Same layout as the no-internet snackbar, with a fixed permission message. The RETRY listener
     * is expected to request the permissions again.
     */
    public static void showPermissionSnackbar(View view, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, "Acme needs some permissions in order to work.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RETRY", listener);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView tvMsg = (TextView) sbView.findViewById(R.id.snackbar_text);
        tvMsg.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Skips silently when the view is null. Snackbar.make also needs a suitable parent reachable
     * from the view, or it throws.
     */
    public final static void showSnackbar(View view, String message) {
        if (view != null && view.getContext() != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the warning icon before the message text, on the start side from API 17 so it follows
     * right-to-left layouts. The padding of 10 is in pixels. Any failure is logged and the
     * snackbar is not shown.
     */
    public static void showWarningSnackbar(View view, String message) {
        if (view != null && view.getContext() != null) {
            try {
                Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
                TextView tvMsg = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    tvMsg.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);
                } else {
                    tvMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);
                }
                tvMsg.setCompoundDrawablePadding(10);
                tvMsg.setTextColor(Color.WHITE);
                snackbar.show();
            } catch (Exception e) {
                logMessage(LogLevel.e, "ShowSnack ", "Exception= " + e.toString());
            }
        }
    }

    public final static void showRetrySnackbar(View view, String message, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RETRY", listener);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView tvMsg = (TextView) sbView.findViewById(R.id.snackbar_text);
        tvMsg.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Uses LENGTH_SHORT when the flag is true and LENGTH_LONG otherwise. There is no null check,
     * so a null view throws.
     */
    public final static void showSnackbarWithDuration(View view, String message, boolean isShortDuration) {
        Snackbar.make(view, message, isShortDuration ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).show();
    }

    /**
     * The action color is set but no action is added, so the snackbar only shows the message for
     * the long duration.
     */
    public static void showNoInternetSnackbarNoRetry(View view) {
        Snackbar snackbar = Snackbar.make(view, "No internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView tvMsg = (TextView) sbView.findViewById(R.id.snackbar_text);
        tvMsg.setTextColor(Color.WHITE);
        snackbar.show();
    }

    // method to set listview height considering its parent
    public static void setListViewHeightToContent(ListView listView)
    {
        // Sizes a ListView to show all rows without scrolling by measuring every adapter row. It
        // does nothing when no adapter is set.
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null)
            return;

        int totalHeight = 0;
        View v = null;
        // The width spec uses the current list width with UNSPECIFIED mode, so rows are not held
        // to the list width when measured.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so an adapter that recycles
            // fills the same view for each position. Only heights are summed, so this works.
            v = listAdapter.getView(i, v, listView);
            if(i == 0)
                v.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            v.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += v.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. Example: three rows of 100 px with a 2 px
        // divider give 300 + 2*2 = 304 px. An empty adapter gives 0 + divider*(-1), a negative
        // height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Produces no output at any level. With level e it only calls msg.length(), so a null msg
     * throws there; other levels ignore msg.
     */
    public static void logMessage(LogLevel lvl, String tag, String msg){
        switch(lvl){
            case e:{
                msg.length();
                break;
            }
            default:{
                break;
            }
        }
    }

    public enum LogLevel{
        ERROR,
        e,
        v,
        i,
        w,
        wtf
    }

    /**
     * Selects which widget class applyTypeface casts the view to. CUSTOMTEXTVIEW has no case
     * there, so it leaves the view unchanged.
     */
    public enum WidgetType{
        TEXTVIEW,
        BUTTON,
        EDITTEXT,
        RADIOBUTTON,
        CHECKBOX,
        CHECKEDTEXTVIEW,
        CUSTOMTEXTVIEW
    }
    /**
     * Each constant picks one font file in loadFont.
     */
    public enum FontType{
        CALIBRI,
        ICON_FONT,
        BEBAS,
        AWESOME,
        BEBAS_NUE,
        ICON_FONT_LOGIN,
        ICOMOON_TEST_PLATFORM,
        B2B_ICONS,
        WEBLYSLEEK_BOLD,
        ICON_FONT_EXAMPREP,
        ICON_FONT_K12,
        ICON_FONT1,
        ICON_FONT2,
        CATEGORY_FONT,
        SESSION_FONT,
    }

    /**
     * Tags a request so its ResponseListener can tell which call answered, and names the failing
     * action in crash reports, where its constant name is sent as "type".
     */
    public enum RequestType{
        LOGIN,
        TEST_HISTORY,
        EBOOK_LIST,
        MONTHLY_STAT,
        VIEW_ATTENDANCE,
        MY_ASSIGNED_TESTS,
        STUDENT_BATCH,
        FACULTY_LIST,
        POST_FEEDBACK,
        SEND_REG_ID,
        DOWNLOAD_SERVICE,
        GET_PDF_LINK,
        TYPES,
        TYPED_TESTS,
        COURSES,
        GET_SUBCOURSE,
        GET_VIDEOS,
        GET_TESTS,
        GET_NOTES,
        LOAD_TEST,
        GET_FILE_DOWNLOADLINK,
        BRIEF_ANALYSIS,
        TEST_ATTEMTED,
        GENERATE_TTAKEN,
        CHANGE_PASSWORD,
        LOGOUT,
        SCORE_CARD_GMAT,
        FRIENDS_COMPARISON,
        GET_SECTIONAL_ANALYSIS,
        TEST_ATTEMPTED,
        TEST_TYPE,
        GET_TIME_ANALYSIS,
        GENERATE_NEW_TTAKEN,
        GK_UPDATES,
        GET_TOPICS,
        ERROR_REPORT,
        OPEN_TESTS,
        EXAM_LEVEL_ID,
        GET_SUBCATS,
        TEST_LIST,
        SERVICE_LEAVE_RECORDS,
        SERVICE_FEED_BACK_BATCH,
        GET_COURSE_ATTENDANCE,
        SERVICE_APPLY_LEAVE,
        SUB_GK_UPDATES,
        MARK_AS_CORRECT,
        REMEDIAL_TAB_LIST,
        REMEDIAL_OVERALL,
        REMEDIAL_GENERATE,
        REMEDIAL_TESTWISE,
        COMMON_URL,
        QUESTION_DETAIL,
        HISTORY_TAB,
        CHECK_LOGIN_CLIENT,
        GET_ALL_NOTIFICATION,
        GET_NOTIFICATION_DETAIL,
        GET_NOTIFICATION_COUNTER,
        USER_LOGIN_LINK,
        FEEDBACK_OPTIONS,
        SUBMIT_FEEDBACK,
        MARK_ERROR_QUES,
        BARCODE_BOOK,
        FORGOT_PASSWORD,
        GMAIL_LOGIN,
        FACEBOOK_LOGIN,
        SIGNUP_SERVICE,
        VERIFY_CODE,
        SEND_VERIFICATION_CODE,
        MAIN_CAT_LIST,
        COURSE_ENROLLMENT,
        MOBILE_VERIFY_FCM,
        POST_DOUBT,
        VOCKET_WORD_LIST,
        PDF_LIST_SERVICE,
        SEARCH_TEST,
        GET_COMMENTS,
        TEST_LIST_SERVICE,
        VIDEO_LIST_SERVICE,
        FREE_TEST_SERVICE,
        BANNER_SERVICE,
        EXAM_SUB_LEVEL_SERVICE,
        EXAM_LEVEL_TOPIC_SERVICE,
        EXAM_LEVEL_SERVICE,
        ENABLE_SOLUTION,
        ONLINE_SESSIONS,
        STUDY_MATERIAL
    }

    /**
     * Cancels the toast still on screen before making a new one, so the newest message replaces it
     * instead of waiting behind it. The toast is shown only when the context is an Activity,
     * though it is still created and kept for other contexts. Any exception is printed.
     */
    public static void showToast(Context context, String message){
        try{
            if(toast != null)
                toast.cancel();
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

            if (context != null && context instanceof Activity)
                toast.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Strictly above API 23, so true from API 24. API 23 itself counts as neither above nor below.
     */
    public static boolean isAboveMarshmallow(){
        return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M;
    }

    /**
     * True only below API 23. Together with isAboveMarshmallow, this leaves API 23 in neither
     * group.
     */
    public static boolean isBelowMarshmallow(){
        return android.os.Build.VERSION.SDK_INT <  android.os.Build.VERSION_CODES.M;
    }

    public static boolean isNetworkAvailable(Context context){
        return NetworkChecker.getInstance(context).isNetworkAvailable();
    }

    /**
     * Returns false instead of throwing when no activity handles the intent. Other exceptions,
     * such as starting from a non-activity context without FLAG_ACTIVITY_NEW_TASK, still
     * propagate.
     */
    public static boolean startActivitySafely(Context context, Intent intent){
        try{
            context.startActivity(intent);
            return true;
        }catch(ActivityNotFoundException e){
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission){
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //check if all permission exists
    public static boolean hasAllPermissions(Context context, String[] permissions){
        List<String> permissionsyet2ask = getMissingPermissions(context, permissions);

        return !(permissionsyet2ask.size()>0);
    }

    /**
     * get missing permission to ask
     * */
    public static List<String> getMissingPermissions(Context context, String[] permissions){
        // Keeps the input order and any duplicates in the input, so the list can go straight to a
        // permission request.
        List<String> permissionsyet2ask = new ArrayList<String>();
        for (String permission : permissions){
            if(!hasPermission(context, permission))
                permissionsyet2ask.add(permission);
        }
        return permissionsyet2ask;
    }

    public static void showSimpleAlert(Context context, String title, String message){
        if (context == null) {
            return;
        }
        // A one-button dialog whose positive button only dismisses.
        showAlertDialog(context, title, message, null, 1);
    }

    /**
     * Reads each element with getInt, which also accepts numeric strings. At the first element
     * that fails, the loop stops, and the remaining slots stay 0. A null array throws at the
     * logging line before the try.
     */
    public static int[] jsonArrayToIntArray(JSONArray jsonArray){
        CommonUtil.logMessage(LogLevel.e, "getIntArrayFromJSONArray", "jsonArray="+jsonArray.toString());
        int[] arr = new int[jsonArray.length()];
        try{
            for(int i=0; i<jsonArray.length(); i++){
                arr[i] = jsonArray.getInt(i);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        CommonUtil.logMessage(LogLevel.e, "getIntArrayFromJSONArray", "arr="+ Arrays.toString(arr));
        return arr;
    }

    /**
     * Reads each element with getString, which stringifies numbers. If reading fails, the
     * remaining slots stay null.
     */
    public static String[] jsonArrayToStringArray(JSONArray jsonArray){
        CommonUtil.logMessage(LogLevel.e, "getStringArrayFromJSONArray", "jsonArray="+jsonArray.toString());
        String[] arr = new String[jsonArray.length()];
        try{
            for(int i=0; i<jsonArray.length(); i++){
                arr[i] = jsonArray.getString(i);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        CommonUtil.logMessage(LogLevel.e, "getStringArrayFromJSONArray", "arr="+Arrays.toString(arr));
        return arr;
    }

    /**
     * Returns a new array of the objects sorted by the string value under key. Every element must
     * be a JSONObject, or the JSONException is caught and an empty array is returned.
     * Collections.sort is stable, so objects with equal values keep their order.
     */
    public static JSONArray sortJsonArray(JSONArray jsonArray, final String key) {
        try{
            JSONArray sortedJsonArray = new JSONArray();
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonValues.add(jsonArray.getJSONObject(i));
            }
            // The value under key must be a String, or the cast throws ClassCastException. It must
            // also be non-empty, or substring(0, 1) throws. Neither exception is caught here.
            Collections.sort( jsonValues, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = new String();
                    String valB = new String();

                    try {
                        valA = (String) a.get(key);
                        valB = (String) b.get(key);
                    }
                    catch (JSONException e) {
                        // If either object lacks the key, the comparison uses whatever was read
                        // before the failure. A missing value stays an empty string, so that
                        // object sorts before non-empty values.
                        return valA.compareTo(valB);
                    }
                    // Only the first letter is uppercased, so "apple" and "Banana" compare as
                    // "Apple" < "Banana". Later letters still compare by character code, where
                    // uppercase sorts before lowercase.
                    valA = valA.substring(0, 1).toUpperCase() + valA.substring(1);
                    valB = valB.substring(0, 1).toUpperCase() + valB.substring(1);

                    return valA.compareTo(valB);
                }
            });

            for (int i = 0; i < jsonArray.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }
            return sortedJsonArray;
        }catch(JSONException e){
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Formats today as yyyy-MM-dd and parses it back, which gives local midnight of today in the
     * default time zone.
     */
    public static long getTodayMillis(){
        String today = CommonUtil.getCurrentDate();
        return CommonUtil.parseDateToMillis(today);
    }

    /**
     * Hides the soft keyboard using the focused view's window token. Nothing happens when no view
     * has focus, and any exception is swallowed.
     */
    public static void hideKeyboard(Activity mActivity) {
        try{
            View view = mActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch(Exception e){
        }
    }

    /**
     * A stored value of exactly "1" hides the view; every other value shows it.
     */
    public static void applyWhiteLabelVisibility(Context context, View mView){
        if(SharedPrefs.getString(context, "white_lable").equals("1"))
            mView.setVisibility(View.GONE);
        else
            mView.setVisibility(View.VISIBLE);
    }


    /**
     * Loads the font once per call, then casts the view according to widgetType and applies the
     * typeface with the given style, such as Typeface.BOLD. A widgetType that does not match the
     * view's real class throws ClassCastException.
     */
    public static void applyTypeface(Context context, View view, WidgetType widgetType, FontType fontType, int style) {
        Typeface tfc = loadFont(context, fontType);
        switch (widgetType) {
            case BUTTON:{
                Button widget = ((Button) view);
                widget.setTypeface(tfc, style);
                break;
            }case TEXTVIEW:{
                TextView widget = ((TextView) view);
                widget.setTypeface(tfc, style);
                break;
            }case EDITTEXT:{
                EditText widget = ((EditText) view);
                widget.setTypeface(tfc, style);
                break;

            }case RADIOBUTTON:{
                RadioButton widget = ((RadioButton) view);
                widget.setTypeface(tfc, style);
                break;

            }case CHECKBOX:{
                CheckBox widget = ((CheckBox) view);
                widget.setTypeface(tfc, style);
                break;

            }case CHECKEDTEXTVIEW:{
                CheckedTextView widget = ((CheckedTextView) view);
                widget.setTypeface(tfc, style);
                break;
            }

            default: {
                break;
            }
        }
    }

    // loads an image url into the view as a circular bitmap
    public static void loadCircularImage(final Context context, final ImageView imageView, String url) {
        // Requests the URL as a bitmap, center-cropped to the view. The custom target then wraps
        // the bitmap in a RoundedBitmapDrawable marked circular, which clips it to a circle, or an
        // oval if the bitmap is not square.
        BitmapTypeRequest<String> request = Glide.with(context).load(url).asBitmap();
        request.centerCrop();
        request.into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                drawable.setCircular(true);
                imageView.setImageDrawable(drawable);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(bitmap, glideAnimation);
            }
        });
    }

    /**
     * Builds the shared form body of four fields, each passed through getEncryptedValue. The user
     * id, user name and password come from SharedPrefs, and the fourth field carries the value
     * argument.
     */
    public static FormBody.Builder buildRequestParams(Context context, String value){
        String uname = SharedPrefs.getString(context, "user_name");
        String pwd = SharedPrefs.getString(context, "password");

        FormBody.Builder params = new FormBody.Builder();
        params.add("b", getEncryptedValue(SharedPrefs.getString(context, "user_id")));
        params.add("u", getEncryptedValue(uname));
        params.add("p", getEncryptedValue(pwd));
        params.add("l", getEncryptedValue(value));

        return params;
    }

    /**
     * Same first three encrypted fields as buildRequestParams. The action is added unencrypted
     * under "action".
     */
    public static FormBody.Builder buildActionParams(Context context, String action){
        String uname = SharedPrefs.getString(context, "user_name");
        String pwd = SharedPrefs.getString(context, "password");

        FormBody.Builder params = new FormBody.Builder();
        params.add("b", getEncryptedValue(SharedPrefs.getString(context, "user_id")));
        params.add("u", getEncryptedValue(uname));
        params.add("p", getEncryptedValue(pwd));
        params.add("action", action);

        return params;
    }

    /**
     * Builds a path under the app's folder in external storage, then the type folder. Example:
     * type "pdf", name "a.pdf" ends in "/files/pdf/a.pdf". An empty name returns the type folder
     * with no trailing separator, and a null name throws.
     */
    public static String getExternalFilePath(Context context, String type, String name){
        String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                +context.getPackageName() + "/files/";

        directory += type;
        if(name.equals(""))
            return directory;
        return directory+File.separator+name;
    }

    public static String getExternalFilesDirPath(Context context){
        // Joins the external files dir text directly with the package name and "/files/", with no
        // separator between the first two parts.
        return context.getExternalFilesDir(null) + context.getApplicationContext().getPackageName()+"/files/";
    }

    public static String toLowerCaseEn(String value){
        // The fixed English locale keeps letters such as "I" from turning into a locale-specific
        // lowercase on devices set to other languages.
        return value.toLowerCase(Locale.ENGLISH);
    }

    public static boolean containsLetter(String text){
        // Returns on the first letter found. An empty string gives false, and a null string
        // throws.
        for(int i=0; i<text.length(); i++){
            if(Character.isLetter(text.charAt(i)))
                return true;
        }
        return false;
    }

    //to return message from returned json
    public static String getMessageFromJson(String json){
        // Returns the "message" field of a JSON response. If the text is not valid JSON or has no
        // such field, it returns the generic fallback.
        String message = "Something went wrong";
        try{
            JSONObject jsonObject = new JSONObject(json);
            message = jsonObject.getString("message");
        }catch(Exception e){
            e.printStackTrace();
        }
        return message;
    }

    //get app version code from androidmanifest.xml
    public static int getAppVersionCode(Context activity)
    {
        // Reads the manifest version code of the context's own package. The lookup failing is
        // treated as fatal and rethrown unchecked.
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * If either the stored user name or beta id is blank, any token passed in is dropped. An empty
     * token is then derived and encoded through EDProcess.encKey, trying beta_id, then user_name,
     * then temp_username, then a fixed literal.
     */
    public static String getToken(Context context, String setToken) {
        String usrname = SharedPrefs.getString(context, "user_name");
        String betaId = SharedPrefs.getString(context, "beta_id");
        if (usrname == null || usrname.trim().isEmpty() || betaId == null || betaId.trim().isEmpty()) {
            setToken = "";
        }
        if (setToken == null || setToken.trim().isEmpty()) {
            if ((SharedPrefs.getString(context, "beta_id") != null) && (!SharedPrefs.getString(context, "beta_id").trim().isEmpty())) {
                setToken = SharedPrefs.getString(context, "beta_id");
                setToken = EDProcess.encKey(setToken);
            } else if ((SharedPrefs.getString(context, "user_name") != null) && (!SharedPrefs.getString(context, "user_name").trim().isEmpty())) {
                setToken = SharedPrefs.getString(context, "user_name");
                setToken = EDProcess.encKey(setToken);
            } else if ((SharedPrefs.getString(context, "temp_username") != null) && (!SharedPrefs.getString(context, "temp_username").trim().isEmpty())) {
                setToken = SharedPrefs.getString(context, "temp_username");
                setToken = EDProcess.encKey(setToken);
                // A temp_username is used once: it is cleared after encoding, so the next call
                // falls through to the fixed literal unless other values were stored meanwhile.
                SharedPrefs.setString(context, "temp_username", "");
            } else {
                setToken = "1340076";
                setToken = EDProcess.encKey(setToken);
            }
        }
        CommonUtil.logMessage(LogLevel.e, "cldr=", "getToken--token=" + setToken);
        return setToken;
    }

    /**
     * Returns true without checking when either the user name or beta id is blank. Otherwise it
     * checks the token with EDProcess.decKey against both stored values, and any exception counts
     * as invalid.
     */
    public static boolean isValidEncryption(Context context, String setToken){

        String usrname = SharedPrefs.getString(context, "user_name");
        String betaId = SharedPrefs.getString(context, "beta_id");
        if(usrname==null || usrname.trim().isEmpty() || betaId==null || betaId.trim().isEmpty())
            return true;
        try {
            if(setToken == null || setToken.trim().isEmpty()) {
                // The early return above guarantees a non-blank betaId here, so this always picks
                // betaId.
                setToken = !betaId.trim().isEmpty() ? betaId : usrname;
                setToken = EDProcess.encKey(setToken);
                CommonUtil.logMessage(LogLevel.e, "isValidEnc", "inside if token=" + setToken);
            }

            return EDProcess.decKey(setToken, usrname, betaId);
        }catch(Exception e){
            e.printStackTrace();
            CommonUtil.logMessage(LogLevel.e, "isValidEnc", "Exception="+e.toString());
            return false;
        }

    }

    /**
     * Expects yyyy-MM-dd and returns local midnight of that day in milliseconds. Unparseable or
     * null input returns 0, the epoch, which callers cannot tell apart from a real value of 0.
     */
    public static long parseDateToMillis(String date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            return format.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Despite the parameter name, the input is seconds, divided to whole minutes with the
     * remainder dropped. Example: "5400" gives 90 minutes, "1 hr(s) 30 min(s)"; "3600" gives "1
     * hr"; "59" gives "0 min(s)". Non-numeric input returns null.
     */
    public static String formatDurationMinutes(String durationInSec) {
        String finalDuration = null;
        int totalsec = 0;
        try {
            totalsec = Integer.parseInt(durationInSec)/60;
            if(totalsec == 60)
                finalDuration = (totalsec/60)+" hr";
            else if (totalsec > 60)
                finalDuration = (totalsec / 60) + " hr(s) " + (totalsec%60) + " min(s)";
            else
                finalDuration = (totalsec) + " min(s)";
        }catch(NumberFormatException e){
            e.printStackTrace();
        }

        return finalDuration;
    }

    public static ClassroomDatabase getDatabase(Context context) {
        // Every database helper here goes through this call, so the whole class uses the instance
        // that ClassroomDatabase.getInstance returns.
        return ClassroomDatabase.getInstance(context);
    }

    // Sets up what the analysis screens use before their pages load: the files folder and the
    // database. Without a context (a fragment's constructor) there is nothing to set up yet.
    public static void initialize(Context context) {
        // Both return values are discarded; the calls are made only for their side effects.
        getExternalFilesDirPath(context);
        getDatabase(context);
    }

    public static void initialize() {
    }

    // doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // String.valueOf turns null into the text "null", so a null id matches rows whose value is
        // that text. Example: it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    public static String getEncryptedValue(String valObj){
        // Each encrypted value is also passed to logMessage.
        String enObValue = EDProcess.encVal(valObj);
        CommonUtil.logMessage(LogLevel.e, "getEncVal", "enc_val=" + enObValue);
        return enObValue;
    }

    /**
     * Returns "" if the secure settings lookup throws.
     */
    public static String getAndroidId(Context context){
        String androidId = "";
        try{
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch(Exception e){
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Static and set only through setDate. getCurrentDate ignores it and reads the clock.
     */
    public static String date;

    public static void setDate(String date) {
        CommonUtil.date = date;
    }

    /**
     * Uses the English locale so the digits stay Western regardless of the device language,
     * matching what parseDateToMillis expects.
     */
    public static String getCurrentDate() {
        Date date = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        return sdf.format(date);

    }
    /**
     * Unlike getCurrentDate, this uses the device's default locale, so digits may follow the
     * device language.
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        return formatter.format(now);
    }

    public static String getDeviceInfo(){
        String req_string = "";
        try {
            req_string += "MANUFACTURER=" + android.os.Build.MANUFACTURER;
            req_string += " MODEL=" + android.os.Build.MODEL;
            req_string += " RELEASE=" + android.os.Build.VERSION.RELEASE;
            // Takes the VERSION_CODES field whose position in the reflected field list equals
            // SDK_INT. If that index is out of range, the catch logs it and the string built so
            // far is returned.
            req_string += " SDK=" + android.os.Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
            req_string = req_string+"Device Id "+android.os.Build.ID;
            CommonUtil.logMessage(LogLevel.e, "req_string=", req_string);
        } catch(Exception e) {
            CommonUtil.logMessage(LogLevel.e, "Exception req_string=", e.toString());
        }
        return req_string;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns the two-digit day, a newline, and the short month
     * name in the default locale, ready for a two-line date badge. A parse failure returns "".
     */
    public static String formatDateParts(String date) {
        String finalDuration = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        SimpleDateFormat smonth = new SimpleDateFormat("MMM");
        try {
            Date date1;
            date1 = sdf.parse(date);
            finalDuration = formatter.format(date1)+"\n"+smonth.format(date1);
        } catch (ParseException e) {
            logMessage(LogLevel.e, "CommonUtil", Log.getStackTraceString(e));
        }
        return finalDuration;
    }

    /**
     * Opens the URL with any matching app. If none exists, it retries pinned to the Chrome
     * package, then once more with a plain intent, whose failure propagates to the caller. The
     * result of the YouTube id extraction is not used.
     */
    public static void openUrl(Context context, String url){
        extractYoutubeId(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent1.setPackage("com.android.chrome");
            try {
                context.startActivity(intent1);
            } catch (ActivityNotFoundException ex1) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent2);
            }
        }
    }

    /**
     * Opens a local PDF with an external viewer. Above API 23 it shares the file through the app's
     * FileProvider authority with a read grant; older versions pass a file Uri. If no viewer is
     * installed, it offers a store search in a dialog.
     */
    public static void openPdfFile(final Context context, String path){
        Intent target = null;
        AlertDialog.Builder alertBuilder=null;

        try
        {
            File file = new File(path);
            if(isAboveMarshmallow()){
                CommonUtil.logMessage(LogLevel.e, "here ", isAboveMarshmallow()+"");

                // The authority must match the provider declared in the manifest, and the file
                // must lie under its configured paths. Otherwise getUriForFile throws
                // IllegalArgumentException, which the generic catch only prints.
                Uri pdfpath = FileProvider.getUriForFile(context, "com.symeVex.android.lspPrep.provider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfpath, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // FLAG_GRANT_READ_URI_PERMISSION lets the viewer app read the content Uri. Without
                // it, the viewer cannot open the file.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }else{
                target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(Uri.fromFile(file),"application/pdf");
                // setFlags replaces all flags each time, so after the next line only
                // FLAG_ACTIVITY_NEW_TASK is set.
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(target);
            }

        }
        catch (ActivityNotFoundException e)
        {
            alertBuilder = new AlertDialog.Builder(context);
            LayoutInflater alertInflater = LayoutInflater.from(context);
            View alertView = alertInflater.inflate(R.layout.alert_dialog, null);
            TextView ttlTxt = (TextView)alertView.findViewById(R.id.title);
            TextView alertMsg = (TextView)alertView.findViewById(R.id.text);
            TextView Pos_btn = (TextView)alertView.findViewById(R.id.positive);
            TextView Neg_btn = (TextView)alertView.findViewById(R.id.negative);
            TextView close = (CustomTextviews)alertView.findViewById(R.id.cross);
            applyTypeface(context, close, WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
            ttlTxt.setText("No PDF Reader Found");
            alertMsg.setText("Please install a pdf reader from Google Play.");
            Pos_btn.setText("Install Now");
            Neg_btn.setText("Later");
            alertBuilder.setView(alertView);
            Pos_btn.setEms(6);
            final AlertDialog alert = alertBuilder.create();
            Pos_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // Opens a store search for PDF readers through the market scheme. This call is
                    // not guarded, so it throws if no store app handles that scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader"));
                    context.startActivity(intent);
                }
            });
            Neg_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            // The dialog is shown only for an Activity context, since a dialog window needs an
            // activity token.
            if (context!=null && context instanceof Activity)

                alert.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as openPdfFile, including the PDF MIME type and the provider authority. When no
     * viewer is found, its dialog points to a store search for an office suite.
     */
    public static void openDocumentFile(final Context context, String path){
        Intent target = null;
        AlertDialog.Builder alertBuilder=null;

        try
        {

            File file = new File(path);

            if(isAboveMarshmallow()){
                CommonUtil.logMessage(LogLevel.e, "here ", isAboveMarshmallow()+"");

                Uri pdfpath = FileProvider.getUriForFile(context, "com.symeVex.android.lspPrep.provider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfpath, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }else{
                target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(Uri.fromFile(file),"application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(target);
            }

        }
        catch (ActivityNotFoundException e)
        {
            alertBuilder = new AlertDialog.Builder(context);
            LayoutInflater alertInflater = LayoutInflater.from(context);
            View alertView = alertInflater.inflate(R.layout.alert_dialog, null);
            TextView ttlTxt = (TextView)alertView.findViewById(R.id.title);
            TextView alertMsg = (TextView)alertView.findViewById(R.id.text);
            // These button ids are looked up in the alert_dialog layout. If that layout lacks
            // them, findViewById returns null and the next setText throws NullPointerException,
            // which the outer catch only prints.
            TextView Pos_btn = (TextView)alertView.findViewById(R.id.dialog_pos_btn);
            TextView Neg_btn = (TextView)alertView.findViewById(R.id.dialog_neg_btn);
            TextView close = (CustomTextviews)alertView.findViewById(R.id.cross);
            applyTypeface(context, close, WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
            ttlTxt.setText("No File Reader Found");
            alertMsg.setText("Please install a file from Google Play");
            Pos_btn.setText("Install Now");
            Neg_btn.setText("Later");
            alertBuilder.setView(alertView);
            Pos_btn.setEms(6);
            final AlertDialog alert = alertBuilder.create();
            Pos_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=microsoft%20office"));
                    context.startActivity(intent);
                }
            });
            Neg_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            // Shown without the Activity check used in openPdfFile.
            alert.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private static String padTwoDigits(int number){
        // Left-pads a single digit with zero. Example: 0 gives "00", 7 gives "07", 12 gives "12",
        // 123 gives "123".
        return (number==0)?"00":((number/10==0)?("0"+number):String.valueOf(number));
    }

    /**
     * Uses the stored domain1 value when it is not empty; otherwise a fixed default base. Neither
     * form ends with a slash, so callers append paths that start with "/".
     */
    public static String getDomain1Url(Context context){
        String url;
        url = (!SharedPrefs.getString(context, "domain1").equalsIgnoreCase("")) ?
                SharedPrefs.getString(context, "domain1") :
                "https://services.acme.example";
        return url;
    }

    /**
     * Same pattern for domain2, the base used by the crash report endpoint.
     */
    public static String getDomain2Url(Context context){
        String url;
        url = (!SharedPrefs.getString(context, "domain2").equalsIgnoreCase("")) ?
                SharedPrefs.getString(context, "domain2") :
                "https://www.acme.example";
        return url;
    }

    /**
     * Same pattern for domain4, with its own fixed default.
     */
    public static String getDomain4Url(Context context){
        String url;
        url = (!SharedPrefs.getString(context, "domain4").equalsIgnoreCase("")) ?
                SharedPrefs.getString(context, "domain4") :
                "https://app.acme.example";
        return url;
    }

    //format seconds data to time format
    public static String formatSecondsToTime(String sec)
    {
        // Splits whole seconds into h:m:s. Example: "3725" gives seconds 5, 62 minutes, so minutes
        // 2 and hours 1, returning "01:02:05". Non-numeric input throws NumberFormatException,
        // which is not caught here.
        int sec2int = Integer.parseInt(sec);

        int seconds = sec2int % 60;
        int totalMinutes = sec2int / 60;

        int minutes = totalMinutes % 60;
        int hour = totalMinutes / 60;

        return padTwoDigits(hour)+":"+padTwoDigits(minutes)+":"+padTwoDigits(seconds);
    }

    public static String convertDateFormat(String dateString){
        try {
            // The input pattern has no space after the comma, so text formatted with a space after
            // the comma fails to parse and the method returns null.
            SimpleDateFormat inputFormat = new SimpleDateFormat("MMM dd,yyyy", java.util.Locale.ENGLISH);
            Date date = inputFormat.parse(dateString);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
            return outputFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDateTimeShort(String dateString){
        try {
            // Converts a full date-time to a short month, day and year form. The time part is
            // dropped, and any parse failure returns null.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
            Date date = inputFormat.parse(dateString);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", java.util.Locale.ENGLISH);
            return outputFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rewrites a test's JSON so that each section's "questions" holds the length of its
     * question_array, and the top-level "totalquestions" holds their sum. Example: sections with
     * 10 and 15 questions become 10 and 15, with a total of 25. Any missing field or parse error
     * returns "".
     */
    public static String addQuestionCountsToJson(String jsonPres){
        logMessage(LogLevel.e, "getModifiedJson()", "inside");
        try {
            JSONObject testJson = new JSONObject(jsonPres);
            int tot_ques = 0;
            JSONArray secsArray = testJson.getJSONArray("sections");
            logMessage(LogLevel.e, "getModifiedJson()", "length="+ (secsArray.length()));
            for (int i = 0; i < secsArray.length(); i++) {
                int tot_ques_per_sec = secsArray.getJSONObject(i).getJSONArray("question_array").length();
                tot_ques += tot_ques_per_sec ;
                // put would already replace the key; the remove makes the replacement explicit,
                // whatever type the old value had.
                secsArray.getJSONObject(i).remove("questions");
                secsArray.getJSONObject(i).put("questions", tot_ques_per_sec);
                logMessage(LogLevel.e, "getModifiedJson()", "tot_ques_per_sec="+ tot_ques_per_sec);
            }
            testJson.remove("totalquestions");
            testJson.put("totalquestions", tot_ques);
            logMessage(LogLevel.e, "getModifiedJson()", "TOTAL QUESTIONS="+ tot_ques);

            return testJson.toString();
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static void openInChrome(Context context, String urlString){
        String url = urlString;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets this work from a non-activity context such as a service or
        // the application.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // This flag is required only if you are not using activity context to start the activity.
        i.setPackage("com.android.chrome");
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Chrome browser presumably not installed so allow user to choose instead
            i.setPackage(null);
            // A second ActivityNotFoundException here, when no browser is installed, is not
            // caught.
            context.startActivity(i);
        }
    }

    public static String extractYoutubeId(String urlString){
        String ret="";
        if(urlString != null){
            // The lookbehind requires "watch?v=", "/videos/" or "embed/" before the id, and the id
            // runs up to the first "#", "&" or "?". Example: "watch?v=abc123&t=5" gives "abc123".
            // Input with none of these markers returns "".
            Matcher m = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(urlString);
            if(m.find()){
                logMessage(LogLevel.e, "matcher v=", m.group());
                return m.group();
            }
        }
        return ret;
    }

    public static void createDirectoryIfMissing(String path) {
        // mkdirs also creates missing parent folders. Its result is not checked, so callers must
        // not assume the folder exists afterwards.
        File directory = new File(path);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
    }

    public static void openPlayStore(Context context) {
        // Tries the store app through the market scheme first, then the store's web page in a
        // browser, and shows a toast only when neither can be opened.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final String appPack = context.getPackageName();
        intent.setData(Uri.parse("market://details?id=" + appPack));
        if (!CommonUtil
                .startActivitySafely(context, intent)) {
            // if market app is not present open play store in web browser.
            intent.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + appPack));
            if (!CommonUtil
                    .startActivitySafely(context, intent)) {
                Toast.makeText(context,
                        "Could not open Android market, please install the market app.",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
    public static void sendBroadcastAction(Context context, String action){
        // The intent carries only the action, with no target package or extras, so it reaches
        // every receiver registered for that action that the platform allows.
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * True only when the JSON has "success" equal to 1; getInt also accepts the string "1".
     * Invalid JSON, a missing key or any other value returns false.
     */
    public static boolean isSuccessResponse(String postResult){
        boolean flag=false;
        try{
            if(new JSONObject(postResult).getInt("success")== 1){
                flag=true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Builds an OkHttp client whose TLS socket factory uses the platform's default trust manager,
     * with 120-second connect and read timeouts. Any setup failure is rethrown unchecked.
     */
    public static OkHttpClient createHttpClient() {
        try {
            // Validate server certificates against the platform's default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Assumes the first trust manager from the default factory is an X509TrustManager;
            // OkHttp needs the same manager passed alongside the socket factory.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            final SSLContext sslContext = SSLContext.getInstance( "SSL" );
            sslContext.init( null, new TrustManager[] { trustManager }, new SecureRandom() );
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder basicClient = new OkHttpClient.Builder();
            basicClient.sslSocketFactory( sslSocketFactory, trustManager);

            basicClient.connectTimeout(120L, TimeUnit.SECONDS);
            basicClient.readTimeout(120L, TimeUnit.SECONDS);


            return basicClient.build();

        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
