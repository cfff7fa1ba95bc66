/*
 * Lists tests from a search as RecyclerView rows. Each row shows lock and attempt state, rating
 * and comment count, plus either a download icon or an action button that opens a test, resumes
 * it, shows its analysis or opens it as a web page. Downloading an in-app test posts for the test
 * JSON, stores it in the local database, then extracts a zip of images, fetching it first with
 * per-row progress if it is not already on disk. When that finishes, a dialog offers to take or
 * save the test. Click handlers save the download context (testId, position, isMock, language,
 * imagesLink) in fields that the asynchronous callbacks read later, and the static isDownloading
 * flag allows one download at a time across all rows.
 */
package com.symeVex.android.lspPrep.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.backgroundservices.FileDownloadTask;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.classes.SearchTests;
import com.symeVex.android.lspPrep.classes.Tests;
import com.symeVex.android.lspPrep.classes.WebLinkNew;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.model.ContactInfo;
import com.symeVex.android.lspPrep.model.CourseDetails;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.testplatform.TestPlatform;
import com.symeVex.android.lspPrep.utils.CommentDialog;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.FileDownloader;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.utils.ZipExtractor;

import okhttp3.FormBody;

import java.io.File;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives network responses, download progress, completion and stop events, so each
 * callback relies on the fields that the click handlers set before starting a request.
 */
public class SearchTestAdapter extends RecyclerView.Adapter<SearchTestAdapter.SearchTestViewHolder>
        implements ResponseListener,
        FileDownloadTask.DownloadListener,
        FileDownloader.ProgressListener, FileDownloader.DownloadStopListener {

    /**
     * Static, so it is shared by every instance, and each new adapter replaces it. Every bind,
     * click and callback indexes into it by adapter position or by the saved download position.
     */
    public static ArrayList<CourseDetails> testList;
    /**
     * Static gate for one download at a time. It is set true when a LOAD_TEST request starts and
     * cleared on a failed response, after handleTestJson finishes without a pending zip download,
     * at 100 percent progress, or by onStopped with a non-zero position.
     */
    public static boolean isDownloading;
    /**
     * Reused for every comments page: it is cleared before each successful page is parsed and then
     * handed to the CommentDialog.
     */
    List<ContactInfo> comments = new ArrayList<>();
    Context context;
    boolean showAnalysis;
    /**
     * Built by the click handlers and the dialog's Take Test button, then passed to startActivity.
     * The resume, analysis and start branches all fill it before the shared start call in
     * RowActionRunnable.
     */
    Intent intent;
    /**
     * Web address for a test that is not run in the app, either built from the row's ids or taken
     * from its analysis link.
     */
    String link;
    /**
     * Id of the test in flight, set at click time. handleTestJson uses it as the database key,
     * onStopped uses it to delete rows, and deleteZipFile uses it to build the zip path. It stays
     * empty until the first download.
     */
    private String testId = "";
    boolean isChallenge;
    ClassroomDatabase database;
    String testTakenId;
    /**
     * Form of the most recent request. loadComments and both download starts replace it, and
     * handleTestJson attaches it to the crash report it sends on a JSON error.
     */
    FormBody.Builder requestParams;
    private String headerText;
    /**
     * Directory prefix. Zip names are appended to it directly with no separator added between
     * them.
     */
    private String storageDir;
    /**
     * Row index of the in-flight download. It differs from the position passed to
     * onBindViewHolder, and progress, completion, the dialog's buttons and the stop handler all
     * act on this row.
     */
    private int position;
    /**
     * canRead and canWrite are filled by checkStorageState just before handleTestJson decides
     * whether to download.
     */
    private boolean canRead = false;
    private boolean canWrite = false;
    /**
     * Address of the images zip from the last test JSON. The text after its final "/" is the zip's
     * file name on disk.
     */
    private String imagesLink;
    /**
     * Row whose comments were requested. GET_COMMENTS uses it to pick the row handed to
     * CommentDialog.
     */
    private int commentsPosition;
    /**
     * isMock and language are copied from the row when a download starts, so the dialog's Take
     * Test button can pass them after the row may have been rebound.
     */
    private int isMock;
    private int language;

    /**
     * The context must be an Activity: it is cast to Activity here and in several callbacks, which
     * throws ClassCastException for any other context.
     */
    public SearchTestAdapter(Context context, ArrayList<CourseDetails> postBeans) {
        this.context = context;
        // Challenge mode comes from the launching intent's "ischallenge" extra and is false when
        // the extra is absent.
        isChallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list reference is kept, not copied, so later changes the caller makes to
        // that list show up in this adapter.
        testList = postBeans;

        // database and storageDir are fixed for the adapter's lifetime, and every download path is
        // built from storageDir.
        database = CommonUtil.getDatabase(context);
        storageDir = CommonUtil.getExternalFilesDirPath(context);

    }

    /**
     * Drives one row through a download. Row fields hold the download state: downloading means
     * a download is in progress, downloadProgress holds the percentage, and actionShown false hides
     * the action button. At 100 the zip is extracted, the dialog is shown, the shared flag is
     * cleared and the row is reset.
     */
    private void onDownloadProgress(final int position, final int progress) {

        // Skips all work once the activity is finishing, so no dialog or notification targets a
        // closing screen.
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list may have shrunk or been replaced since the download started, so the
                    // index is checked before use.
                    if (testList != null) {
                        if (testList.size() > position) {
                            testList.get(position).setDownloading(true);
                            testList.get(position).setDownloadProgress(progress);
                            testList.get(position).setActionShown(false);
                            // Rebinds only this row, so the bar and percentage text update without
                            // redrawing the whole list.
                            notifyItemChanged(position);
                            // Only the exact value 100 finishes a download. For example, 99
                            // followed by 100 extracts once, at 100.
                            if (progress == 100) {
                                if (!((Activity) context).isFinishing()) {
                                    String outputDirectory = storageDir;
                                    // With imagesLink ending in "a/b/t1.zip", the split gives
                                    // "t1.zip", so the extractor reads storageDir + "t1.zip" and
                                    // unpacks into storageDir itself.
                                    String[] zipList = imagesLink.split("/");
                                    final String zipName = zipList[zipList.length - 1];
                                    final ZipExtractor decompress = new ZipExtractor(storageDir
                                            + zipName, outputDirectory);
                                    decompress.unzip();
                                    // The dialog comes after extraction, so the files exist before
                                    // Take Test can open the test.
                                    showDownloadDialog();
                                    isDownloading = false;
                                    if (testList.size() > 0) {
                                        // Uses the saved download row. onProgress passes the same
                                        // index as the position parameter, so both name the same
                                        // row.
                                        markDownloadedAt(SearchTestAdapter.this.position);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

    }


    /**
     * Requests one page of comments for a test. The page number is sent as a string. The overlay
     * shown here is hidden in onResponse.
     */
    private void loadComments(int page, String userId, String testId) {
        // A fresh builder replaces requestParams, so a later crash report carries this comments
        // request instead of the last download request.
        requestParams = new FormBody.Builder();
        requestParams.add("action", "comment_list");
        requestParams.add("uId", userId);
        requestParams.add("testId", testId);
        // The page goes into the form as text, for example 1 becomes "1".
        requestParams.add("pg", "" + page);

        // Tagged GET_COMMENTS with this adapter as listener, so the reply reaches the GET_COMMENTS
        // case of onResponse.
        AsyncTask<String, Void, String> task = new PostRequestTask(context, CommonUtil.getDomain1Url(context)
                + "/app/utils/mobapp_search.php",
                requestParams, CommonUtil.RequestType.GET_COMMENTS, this);

        // The overlay is shown before the task starts so it covers the screen for the whole
        // request.
        CommonUtil.showLoadingOverlay(context, null, false);
        task.execute();
    }


    /**
     * Routes each reply by the request type it was tagged with. Types other than LOAD_TEST and
     * GET_COMMENTS fall through and nothing happens.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean success) {
        switch (requestType) {
            case LOAD_TEST:
                // An empty body counts as failure: the flag is cleared, a toast is shown and the
                // rows are rebound.
                if (!result.toString().isEmpty()) {
                    try {
                        JSONObject responseObject = new JSONObject(result);
                        // A missing or non-integer "success" key throws, and the catch below ends
                        // the attempt without a toast.
                        int success1 = responseObject.getInt("success");
                        // A success value of 0 shows a toast and ends the download attempt.
                        if (success1 != 0) {
                            handleTestJson(result);
                        } else {
                            isDownloading = false;
                            CommonUtil.showToast(context, "Something went wrong. Please try later");
                            // A full rebind redraws every row from its model, undoing the progress
                            // bar and hidden icons that the click set directly on the holder.
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any parse or storage error in this branch also ends the attempt. Here it
                        // is only logged, with no toast.
                        isDownloading = false;
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "STAN", "e=" + e.toString());
                        notifyDataSetChanged();
                    }
                } else {
                    isDownloading = false;
                    CommonUtil.showToast(context, "Something went wrong. Please try later");
                    notifyDataSetChanged();
                }
                break;
            case GET_COMMENTS:
                // Hidden before parsing, so the overlay goes away even when the body is not valid
                // JSON.
                CommonUtil.hideLoadingDialog();
                try {
                    JSONObject jsonObjectTest = new JSONObject(result);
                    // A reply that carries a "message" key opens no dialog.
                    if (jsonObjectTest.has("message")) {
                        String message = jsonObjectTest.getString("message");
                        CommonUtil.toLowerCaseEn(message).contains("no comments yet");
                    } else {
                        // Cleared first so the dialog shows only the page that just arrived.
                        comments.clear();
                        // current_page and total_pages are handed to the dialog for paging. A
                        // missing key throws and is caught below, and no dialog opens.
                        int currentPage = jsonObjectTest.getInt("current_page");
                        final int totalPages = jsonObjectTest.getInt("total_pages");
                        JSONArray commentsList = jsonObjectTest.getJSONArray("comments");
                        for (int i = 0; i < commentsList.length(); i++) {
                            JSONObject commentObj = commentsList.getJSONObject(i);
                            ContactInfo comment = new ContactInfo();
                            // The comment fields are stored in ContactInfo: uid, image, uname,
                            // postedon and comment, in that order.
                            comment.setUserId(commentObj.getString("uid"));
                            comment.setImage(commentObj.getString("image"));
                            comment.setUserName(commentObj.getString("uname"));
                            comment.setPostedOn(commentObj.getString("postedon"));
                            comment.setComment(commentObj.getString("comment"));
                            comments.add(comment);
                        }
                        // Built with the row saved in commentsPosition at click time, so a list
                        // change before the reply arrives can point it at a different row.
                        final CommentDialog commentDialog = new CommentDialog(context, totalPages,
                                currentPage, SharedPrefs.getString(context,
                                "user_id"), testList.get(commentsPosition), comments,
                                R.style.TransparentDialog
                        );
                        commentDialog.show();

                    }

                } catch (Exception e) {
                    // Parse errors in comments are printed only. The overlay is already hidden.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stores the test and then readies its images. The JSON is saved in test_json and the taken id
     * in ttaken_table, then the zip is used as it is, downloaded, or skipped when the test has no
     * images. A missing key throws JSONException, which ends the attempt and sends a crash report.
     * Other exceptions only end the attempt.
     */
    private void handleTestJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // total_time_in_sec is read as a long and passed as text, for example 3600 becomes
            // "3600". The raw seconds are also stored as a separate argument below.
            String totaltime = CommonUtil.formatDurationMinutes("" + jsonObject.getLong
                    ("total_time_in_sec"));
            // totalQ holds the test name and totalQw the question count. A non-numeric
            // "totalquestions" throws NumberFormatException, which the generic catch handles.
            String totalQ = jsonObject.getString("test_name");
            int totalQw = Integer.parseInt(jsonObject.getString("totalquestions"));
            // Keyed by the saved user id, category id and testId, and the whole response body is
            // stored so the test can later be opened without the network.
            database.insertTestJson(SharedPrefs.getString(context, "user_id"),
                    SharedPrefs.getString(context, "main_cat_id"), testId, result, 1, 1
                    , totalQ, totalQw, totaltime, jsonObject.getLong("total_time_in_sec"), 0, 0);
            // The server's taken id is recorded for this user and test, and the resume path reads
            // it back from ttaken_table.
            String ttakenid = jsonObject.getString("test_taken_id");
            database.insertTtaken(SharedPrefs.getString(context, "user_id"), testId, ttakenid);

            imagesLink = jsonObject.getString("test_images_link");
            // An empty link means the test has no images, so the dialog is shown at once in the
            // else branch.
            if (!imagesLink.equalsIgnoreCase("")) {
                String[] zipList = imagesLink.split("/");
                final String zipName = zipList[zipList.length - 1];
                File resultFile = new File(storageDir + zipName);
                // A zip already on disk is extracted again without downloading, and the row is
                // marked done. No dialog is shown in this branch.
                if (resultFile.exists()) {
                    final ZipExtractor decompress = new ZipExtractor(storageDir + zipName,
                            storageDir);
                    decompress.unzip();
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "if case", "if case get " +
                            "result");

                    if (testList.size() > 0) {
                        markDownloadedAt(SearchTestAdapter.this.position);
                    }
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "downloading", imagesLink);
                    File fileWrite = new File(storageDir + zipName);
                    // Creates the parent directories so the downloader can create the file.
                    if (!fileWrite.exists()) {
                        fileWrite.getParentFile().mkdirs();
                    }
                    // Refreshes canRead and canWrite. Only a mounted, writable external storage
                    // state lets the download start.
                    checkStorageState();
                    if (canRead && canWrite) {
                        FileDownloader fileDownloader = new
                                FileDownloader(context);
                        fileDownloader.setProgressListener(this);
                        fileDownloader.setStopListener(this);
                        // The downloader reports through onProgress and onStopped, which are
                        // registered on the two lines above before the download starts.
                        fileDownloader.download(imagesLink, fileWrite);
                        // Returning here leaves isDownloading true. It is cleared only when
                        // progress reaches 100 or onStopped receives a non-zero position.
                        return;
                    } else {
                        // When storage is not writable, the alert is shown and control falls
                        // through to clear the flag. The test JSON stays stored.
                        CommonUtil.showSimpleAlert(context, "", "Not enough memory to store " +
                                "" +
                                "" +
                                "files.");
                    }
                }
            } else {
                // With no images to fetch, the take-or-save choice is offered at once.
                showDownloadDialog();
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "if case", "else case get " +
                        "result");
                if (testList.size() > 0) {
                    markDownloadedAt(SearchTestAdapter.this.position);
                }
            }
            isDownloading = false;
        } catch (JSONException e) {
            // The crash report carries the request type, the last form sent and the raw body, then
            // the rows are redrawn from their models.
            e.printStackTrace();
            isDownloading = false;
            notifyDataSetChanged();
            CommonUtil.sendCrashReport(context, CommonUtil.RequestType.LOAD_TEST, requestParams, result, e);
        } catch (Exception e) {
            e.printStackTrace();
            isDownloading = false;
            notifyDataSetChanged();
        }
    }


    /**
     * Sets the three row flags so a rebind hides the download icon and progress bar and shows the
     * action button. A full rebind is used because other rows may also need to change.
     */
    private void markDownloadedAt(int position) {
        testList.get(position).setDownloadIconShown(false);
        testList.get(position).setDownloading(false);
        testList.get(position).setActionShown(true);
        notifyDataSetChanged();
    }

    /**
     * Renders any value as an SQL string literal. String.valueOf turns null into "null", and
     * sqlEscapeString wraps the result in single quotes and doubles any quote inside it, for
     * example ab'c becomes 'ab''c'. Every hand-built where clause in this adapter passes its
     * values through here.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Removes one stored test to make room. It is called only after the download-icon click counts
     * five or more non-analysis tests, so the first query is expected to return at least one id.
     * The id removed is whichever the query returns first, since no ordering is given.
     */
    private void deleteOldTests() {
        String[] testIds = database.queryStringColumn(false, "test_json",
                "test_id", "user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")) + " AND " +
                        "entered_via_analysis = 0", null);
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "DeleteTests", "Before delete = " +
                testIds.toString());
        database.delete("test_json", "user_id =" + sqlLiteral(SharedPrefs.getString(context,
                "user_id")) + " AND test_id = " + sqlLiteral(Array.get(testIds, 0)), null);
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "DFT",
                "Deleted First Test = " + Array.get(testIds, 0));
        // Queried again only so the log shows the state after the delete.
        testIds = database.queryStringColumn(false, "test_json",
                "test_id", "user_id = " + sqlLiteral(SharedPrefs.getString(context, "user_id")) + " " +
                        "AND entered_via_analysis = 0", null);
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "DeleteTests", "After delete  = " +
                testIds.toString());
    }

    /**
     * Builds and shows the take-or-save dialog from a custom layout. It does nothing if the
     * activity is finishing. The buttons act on the saved download row and the fields set when the
     * download began.
     */
    private void showDownloadDialog() {
        if (!((Activity) context).isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_view, null);
            View dialogTitle = dialogView.findViewById(R.id.dialog_view_title);
            CustomTextviews titleText = dialogTitle.findViewById(R.id.dialog_title_text);
            CustomTextviews crossIcon = dialogTitle.findViewById(R.id.cross_icon);
            titleText.setFont(CommonUtil.FontType.WEBLYSLEEK_BOLD, 0);
            final TextView message = dialogView.findViewById(R.id.dialog_message);
            final Button positiveButton = dialogView.findViewById(R.id.dialog_pos_btn);
            Button negativeButton = dialogView.findViewById(R.id.dialog_neg_btn);
            CommonUtil.applyTypeface(context, message, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
            CommonUtil.applyTypeface(context, positiveButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
            CommonUtil.applyTypeface(context, negativeButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
            crossIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);
            titleText.setFont(CommonUtil.FontType.WEBLYSLEEK_BOLD, 0);
            // The cross icon is hidden, although its click listener is still set below.
            crossIcon.setVisibility(View.GONE);
            message.setText("Select option for the downloaded test.");
            positiveButton.setText("Take Test");
            negativeButton.setText("Save Test");
            builder.setView(dialogView);
            // Not cancelable by back or by touching outside, so only the two buttons close it.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // Reads the row at the saved download position. If the list has changed,
                        // the wrong row or an IndexOutOfBoundsException can result, and the
                        // exception is caught and logged below.
                        if (testList.get(position).getHandle() == 1) {
                            intent = new Intent(context, TestInfo.class);
                            intent.putExtra("btn", "Start");
                            // Uses the saved testId, isMock and language rather than the row,
                            // because they were captured when the download started.
                            intent.putExtra("test_id", "" + testId);
                            CommonUtil.logMessage(CommonUtil.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID3 " + testId);
                            intent.putExtra("isMock", isMock);
                            intent.putExtra("lang", language);
                            context.startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(testList.get(position).getAnalysisLink())) {
                                // The query string joins the test id, category id, user id, app
                                // version code, the row's taken id and the device id.
                                link = CommonUtil.getDomain2Url(context) + "/app/test_platform/html.php?test_id=" + testList
                                        .get(position).getTestId()
                                        + "&category_id=" + SharedPrefs.getString(context,
                                        "main_cat_id")
                                        + "&user_id=" + SharedPrefs.getString(context,
                                        "user_id") + "&platform=android&app_name=exam_prep&version=" +
                                        "" + CommonUtil
                                        .getAppVersionCode(context) + "&t_taken_id=" + testList.get
                                        (position).getTestTakenId() + "&device_id=" + CommonUtil
                                        .getAndroidId(context) + "&analysis=false&analysis=false";
                            } else {
                                link = testList.get(position).getAnalysisLink();
                            }
                            // headerText is stored, but the extra below reads the test name from
                            // the row again.
                            headerText = testList.get(position).getTestName();
                            Intent intent = new Intent(context, WebLinkNew.class);
                            intent.putExtra("link", link);
                            intent.putExtra("header_text", testList.get(position).getTestName());
                            intent.putExtra("is_header", testList.get(position).getIsHeader());
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "TestListAdapter1 ", "Exception " + e.toString());
                    }
                }
            });
            // Save Test only closes the dialog. The test JSON stays stored, so the row later binds
            // as Take Test.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // A transparent window background lets the custom layout's own background show.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }

        }
    }

    @Override
    public void onDownloadFinished(boolean finished) {
        testList.get(position).setStatus("View");
        notifyDataSetChanged();
    }

    /**
     * Removes the zip and any stored rows for testId so a half-finished download does not look
     * complete. A position of 0 is a failure the downloader retries, so it skips the database
     * cleanup and leaves the download running; any other value ends it and frees the row.
     */
    @Override
    public void onStopped(int position) {
        // The zip is removed on every stop, including the retried case with position 0, so a
        // partial file is never extracted later.
        deleteZipFile();
        //Delete data for the particular test
        if (position != 0) {

            // Each table is checked for rows of this user and test before deleting. The test_json
            // and ttaken_table rows go together, so no taken id is left without its test.
            if (database.countRows("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id = " +
                    sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                database.delete("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id= "
                        + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
                database.delete("ttaken_table", "test_id = " + sqlLiteral(testId) + " AND user_id= "
                        + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
            }
            // A resume_test row for this test also leads to removing its test_json rows.
            if (database.countRows("resume_test", "test_id = " + sqlLiteral(testId) + " AND user_id = "
                    + sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                database.delete("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id= "
                        + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
            }
            // A resume_question row leads to the same test_json removal.
            if (database.countRows("resume_question", "test_id = " + sqlLiteral(testId) + " AND user_id = " +
                    sqlLiteral(SharedPrefs.getString(context, "user_id"))) > 0) {
                database.delete("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id= "
                        + sqlLiteral(SharedPrefs.getString(context, "user_id")), null);
            }
            // Cleared before the UI update is posted, so another row can start a download as soon
            // as this returns.
            isDownloading = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The saved row may no longer exist if the list shrank, so only an index in
                    // range is reset.
                    if (testList.size() > SearchTestAdapter.this.position) {
                        testList.get(SearchTestAdapter.this.position).setDownloading(false);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public SearchTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchTestViewHolder holder = null;
        View view = LayoutInflater.from(context).inflate(R.layout.search_test_row, parent, false);
        holder = new SearchTestViewHolder(view);
        return holder;
    }

    /**
     * Maps row state to widgets. downloadIconShown shows the download icon, actionShown shows the
     * action button, and downloading shows the progress bar. lockType "0" is locked, isAttempt 0
     * is available, and isAttempt 1 is analysed. Later branches override visibility set earlier.
     */
    @Override
    public void onBindViewHolder(final SearchTestViewHolder holder, final int position) {
        // Visibility is first taken from the row's flags, then the download state and the lock or
        // attempt branches below can override it.
        CourseDetails course = testList.get(position);
        if (course.isDownloadIconShown()) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }
        if (course.isActionShown()) {
            holder.actionButton.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }
        // While downloading, the action button stays hidden until progress reaches 100.
        if (course.isDownloading()) {
            holder.progressBar.setVisibility(View.VISIBLE);

            if (testList.get(position).isDownloading()) {
                holder.actionButton.setVisibility(View.GONE);
                // Zero or less shows an endless spinner, which is the state right after a click
                // and before the first progress callback.
                if (testList.get(position).getDownloadProgress() <= 0) {
                    holder.progressBar.setIndeterminate(true);
                } else {
                    holder.progressBar.setIndeterminate(false);
                    // The range is set to 0..100 before the value is applied. For example, 42
                    // fills the bar to 42 of 100 and shows "42 %".
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(100);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.progressBar.setProgress(testList.get(position).getDownloadProgress());
                    holder.progressBar.setIndeterminate(false);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(testList.get(position).getDownloadProgress() + " %");
                    // At 100 the text hides and the button reappears, even though the downloading
                    // flag stays set until markDownloadedAt clears it.
                    if (testList.get(position).getDownloadProgress() == 100) {
                        holder.progressText.setVisibility(View.GONE);
                        holder.actionButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Outside a download the button is always shown at this point, whatever actionShown
            // says. The branches below may still hide it.
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }

        CommonUtil.applyTypeface(context, holder.actionButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);

        // lockType holds a number as text. Anything non-numeric throws NumberFormatException and
        // stops the bind.
        if (Integer.parseInt(course.getLockType()) == 0) {
            // Locked rows get the unlock colour, a lock drawable and grey name text, and the
            // download icon is hidden whatever the flags say.
            holder.actionButton.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.category_unlock_col));
            holder.actionButton.setText("Unlock");
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0,
                    0, 0);
            holder.actionButton.setCompoundDrawablePadding(5);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else if (course.getIsAttempt() == 0 && Integer.parseInt(course.getLockType()) > 0) {
            holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Outside challenge mode the label depends on local state: a saved resume, a past
            // attempt, or stored JSON, checked in that order.
            if (!isChallenge) {
                if (database.countRows("resume_test", "test_id like " + sqlLiteral(testList
                        .get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs
                        .getString(context, "user_id"))) > 0) {
                    holder.actionButton.setText("Resume");
                } else {
                    String testAttempted = database.getTestAttempted("" + testList
                            .get(position).getTestId(), SharedPrefs.getString(context, "user_id"));
                    // A "Y" from getTestAttempted wins over stored JSON and shows a green Analysis
                    // button.
                    if (!testAttempted.equals(null) && testAttempted.equalsIgnoreCase("Y")) {
                        holder.actionButton.setText("Analysis");
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    } else if (database.countRows("test_json", "test_id = " + sqlLiteral(testList
                            .get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs
                            .getString(context, "user_id"))) > 0) {
                        holder.actionButton.setText("Take Test");
                        if (course.isActionShown()) {
                            holder.actionButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionButton.setVisibility(View.GONE);
                        }
                        holder.downloadIcon.setVisibility(View.GONE);
                    } else {
                        // Nothing stored: the download icon replaces the button and starts the
                        // fetch on click.
                        holder.actionButton.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Challenge mode labels every unlocked, unattempted row the same way and skips the
                // local lookups.
                holder.actionButton.setText("Challenge");
            }
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
            // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not
            // shift between states.
            holder.lockIcon.setVisibility(View.INVISIBLE);
        } else if (course.getIsAttempt() == 1) {
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
            holder.actionButton.setText("Analysis");
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.lockIcon.setVisibility(View.GONE);
        }

        holder.actionButton.setFocusable(false);
        holder.lockIcon.setText(context.getString(R.string.locked_icon));
        holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.lockIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);
        holder.nameView.setText(testList.get(position).getTestName());
        // For example, questionsText "50" and timeText "60" give "  Q 50 | 60  min".
        holder.questionInfoView.setText("  Q " + testList.get(position).getQuestionsText() +
                " | " + testList.get(position).getTimeText() + "  min");
        // A new listener is made on every bind. It reads the adapter position at click time, so it
        // follows the row if items move.
        holder.actionButton.setOnClickListener(new ItemClickListener(this, holder));

        // Reads the adapter position at click time. A comment count of "0" makes the click do
        // nothing, and other counts fetch page 1 for that row's test.
        View.OnClickListener showcomments = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(testList.get(holder.getAdapterPosition()).getCommentCount()) != 0) {
                    commentsPosition = holder.getAdapterPosition();
                    loadComments(1, SharedPrefs.getString(context, "user_id"),
                            testList.get(holder.getAdapterPosition()).getTestId());
                }
            }
        };
        // Hidden when the count is zero. The count is parsed as an integer, so non-numeric text
        // throws during the bind.
        if (Integer.parseInt(testList.get(position).getCommentCount()) == 0) {
            holder.commentsView.setVisibility(View.GONE);
        } else {
            holder.commentsView.setVisibility(View.VISIBLE);
        }
        holder.commentsView.setText("Comments: " + testList.get(position).getCommentCount());
        holder.commentsView.setOnClickListener(showcomments);
        // The rating text is parsed as a float, for example "3.5" fills three and a half stars.
        // Non-numeric text throws NumberFormatException.
        holder.ratingBar.setRating(Float.parseFloat(testList.get(position).getRating()));
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A handle value of 1 means the test is downloaded and run in the app. Any
                // other value opens it as a web page.
                if (testList.get(holder.getAdapterPosition()).getHandle() == 1) {
                    // Counts only tests not entered through analysis, the same filter that
                    // deleteOldTests uses.
                    int downloadedTests = database.countRows("test_json", "user_id= " + sqlLiteral(SharedPrefs.getString(context, "user_id")) + " AND entered_via_analysis = 0");
                    // Any running download blocks starting another, whatever its row.
                    if (isDownloading) {
                        CommonUtil.showToast(context, "Please wait another test is downloading....");
                    } else {
                        // With five already stored, one is deleted first, so after this fetch the
                        // count is five again rather than six.
                        if (downloadedTests >= 5) {
                            deleteOldTests();
                        }
                        // Zero stored rows for this user and test means the JSON must be fetched.
                        // Otherwise the test opens directly in the else branch.
                        if (database.countRows("test_json", "test_id = " + sqlLiteral(testList.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " +
                                sqlLiteral(SharedPrefs.getString(context, "user_id"))) <= 0) {
                            if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
                                // The download context is saved before the request, because
                                // handleTestJson, the progress callbacks and the dialog read these
                                // fields later.
                                testId = testList.get(holder.getAdapterPosition()).getTestId();
                                isDownloading = true;
                                SearchTestAdapter.this.position = holder.getAdapterPosition();
                                // The holder's views are changed directly for instant feedback. A
                                // later rebind redraws this row from its model flags.
                                holder.actionButton.setVisibility(View.GONE);
                                holder.downloadIcon.setVisibility(View.GONE);
                                CommonUtil.logMessage(CommonUtil.LogLevel.e, "Load Test", " here section 3");
                                isMock = testList.get(holder.getAdapterPosition()).getIsMock();
                                language = testList.get(holder.getAdapterPosition()).getLang();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.setIndeterminate(true);

                                String domain = CommonUtil.getDomain1Url(context);
                                // The endpoint name is appended after the trailing "/", giving
                                // ".../exam_prep.php/test_json".
                                String url = domain + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                requestParams = new FormBody.Builder();
                                requestParams.add("test_id", testList.get(holder.getAdapterPosition()).getTestId());
                                // This path always sends isChallenge "false" and sol_required "0".
                                requestParams.add("isChallenge", "false");
                                requestParams.add("sol_required", "0");
                                requestParams.add("category_id", SharedPrefs.getString(context,
                                        "main_cat_id"));
                                requestParams.add("user_id", SharedPrefs.getString(context,
                                        "user_id"));

                                // Tagged LOAD_TEST so the reply goes to the LOAD_TEST case of
                                // onResponse and then to handleTestJson.
                                PostRequestTask systemConfig = new PostRequestTask(context, url + "test_json",
                                        requestParams, CommonUtil.RequestType.LOAD_TEST, SearchTestAdapter.this);
                                systemConfig.execute();
                            } else {
                                // Without a network the snackbar is shown on the search screen's
                                // static view, and isDownloading stays false.
                                CommonUtil.showNoInternetSnackbarNoRetry(SearchTests.searchTestPage);
                            }
                        } else {
                            intent = new Intent(context, TestInfo.class);
                            intent.putExtra("btn", "Start");
                            intent.putExtra("test_id", "" + testList.get(holder.getAdapterPosition()).getTestId());
                            CommonUtil.logMessage(CommonUtil.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID2 " + testList.get(holder.getAdapterPosition()).getTestId());

                            intent.putExtra("isMock", testList.get(holder.getAdapterPosition()).getIsMock());
                            intent.putExtra("lang", testList.get(holder.getAdapterPosition()).getLang());
                            // Before opening, the stored row is given this listing's isMock and
                            // language, so the stored copy matches what TestInfo receives.
                            ContentValues cv = new ContentValues();
                            cv.put("isMock", testList.get(holder.getAdapterPosition()).getIsMock());
                            cv.put("language", testList.get(holder.getAdapterPosition()).getLang());
                            database.updateRows("test_json", cv, "test_id = " + sqlLiteral(testList.get
                                    (holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString
                                    (context, "user_id")), null);
                            context.startActivity(intent);
                        }
                    }

                } else {
                    // An empty analysis link builds the platform URL from the row's ids. Otherwise the
                    // analysis link itself is the link.
                    if (TextUtils.isEmpty(testList.get(holder.getAdapterPosition()).getAnalysisLink())) {
                        link = CommonUtil.getDomain2Url(context) + "/app/test_platform/html.php?test_id=" + testList.get
                                (holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefs.getString(context,
                                "main_cat_id") + "&user_id=" + SharedPrefs.getString(context,
                                "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtil
                                .getAppVersionCode(context) + "&t_taken_id=" + testList.get(holder.getAdapterPosition()).getTestTakenId() + "&device_id=" + CommonUtil
                                .getAndroidId(context) + "&analysis=false&analysis=false";
                    } else {
                        link = testList.get(holder.getAdapterPosition()).getAnalysisLink();
                    }
                    Intent intent = new Intent(context, WebLinkNew.class);

                    intent.putExtra("link", link);
                    intent.putExtra("is_header", testList.get(holder.getAdapterPosition()).getIsHeader());
                    intent.putExtra("header_text", testList.get(holder.getAdapterPosition()).getTestName());
                    context.startActivity(intent);
                }
            }
        });
        holder.nameView.setFont(CommonUtil.FontType.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        return testList.size();
    }

    /**
     * Returns the row index as the id, so an id names a position rather than a particular test.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onProgress(int position) {
        onDownloadProgress(this.position, position);
    }

    /**
     * Builds the path as the storage directory plus testId plus ".zip", for example testId 77
     * gives a file named "77.zip". It deletes the file only if it is present, and the result of
     * delete is not checked.
     */
    public void deleteZipFile() {
        File resultFile = new File(CommonUtil.getExternalFilesDirPath(context) + testId + ".zip");
        if (resultFile.exists()) {
            resultFile.delete();
        }
    }

    /**
     * Sets both flags from the external storage state: mounted means read and write, mounted
     * read-only means read only, and any other state clears both.
     */
    protected void checkStorageState() {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            canWrite = true;
            canRead = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            canRead = true;
            canWrite = false;
        } else {
            canWrite = false;
            canRead = false;
        }
    }

    public interface SearchTestMarker {

    }


    /**
     * Holds one row's widgets, each looked up once when the holder is created. It reads the
     * adapter's context for the progress drawable.
     */
    class SearchTestViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        CustomTextviews lockIcon, nameView, questionInfoView;
        Button actionButton;
        ImageView  downloadIcon;
        TextView progressText, commentsView;
        RatingBar ratingBar;

        public SearchTestViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress);
            lockIcon = (CustomTextviews) itemView.findViewById(R.id.lockd_test_icon);
            nameView = (CustomTextviews) itemView.findViewById(R.id.test_name);
            questionInfoView = (CustomTextviews) itemView.findViewById(R.id.quecount_time);
            actionButton = (Button) itemView.findViewById(R.id.action_btn2);
            RelativeLayout mRow = (RelativeLayout) itemView.findViewById(R.id.mRow);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download);
            progressText = (TextView) itemView.findViewById(R.id.text);
            ratingBar = (RatingBar) itemView.findViewById(R.id.search_test_rating);
            commentsView = (TextView) itemView.findViewById(R.id.search_test_cmnts);
            // Fetched per holder, so each progress bar gets its own drawable object rather than
            // one shared between rows.
            Drawable progressDrawableZip = ContextCompat.getDrawable(context,
                    R.drawable.test_download_progress);
            progressBar.setProgressDrawable(progressDrawableZip);
        }
    }

    /**
     * Links a click to the adapter and the holder it was bound with. The position is read only
     * when the runnable runs, so a recycled holder resolves to its current row.
     */
    class ItemClickListener implements View.OnClickListener {
        final SearchTestAdapter adapter;
        final SearchTestViewHolder holder;

        ItemClickListener(SearchTestAdapter adapter, SearchTestViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            ((Activity) adapter.context).runOnUiThread(new RowActionRunnable(this));
        }

        /**
         * Chooses what the action button opens from lock, attempt, handle and local database
         * state, and it can start a download. Every lookup reads the holder's current adapter
         * position.
         */
        class RowActionRunnable implements Runnable {
            final ItemClickListener itemClickListener;

            RowActionRunnable(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void run() {

                // The lock type is compared as text here, so only the exact string "0" counts as
                // locked.
                String endDate = testList.get(itemClickListener.holder.getAdapterPosition()).getLockType();
                if (endDate.equals("0")) {
                    CommonUtil.showSimpleAlert(itemClickListener.adapter.context, "",
                            adapter.context.getResources().getString(R.string.unlock_test));
                } else {
                    // A running download blocks every row's action, not only the downloading row.
                    if (isDownloading) {
                        CommonUtil.showToast(itemClickListener.adapter.context,
                                "Please wait test is downloading....");
                    } else {
                        // Saved on the adapter so the analysis extras below can pass the row's
                        // taken id.
                        itemClickListener.adapter.testTakenId = testList.get(itemClickListener.holder.getAdapterPosition()).getTestTakenId();
                        if (testList.get(itemClickListener.holder.getAdapterPosition()).getIsAttempt() == 0) {
                            if (testList.get(itemClickListener.holder.getAdapterPosition()).getHandle() == 1) {
                                // Challenge mode does nothing for in-app (handle 1) tests here.
                                if (itemClickListener.adapter.isChallenge) {
                                    return;
                                }
                                // A saved resume_test row resumes in TestPlatform, using the
                                // language and taken id stored in the local tables.
                                if (itemClickListener.adapter.database.countRows("resume_test", "test_id like " +
                                        sqlLiteral(testList.get(itemClickListener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " +
                                        sqlLiteral(SharedPrefs.getString(itemClickListener.adapter.context, "user_id"))) > 0) {
                                    String langFlag = itemClickListener.adapter.database.queryFirstString("resume_test",
                                            "language",
                                            "test_id like " + sqlLiteral(testList.get(itemClickListener.holder.getAdapterPosition()).getTestId()) +
                                                    " AND user_id" + " = " + sqlLiteral(SharedPrefs.getString(itemClickListener.adapter.context, "user_id")));
                                    String ttakenId = itemClickListener.adapter.database.queryFirstString("ttaken_table",
                                            "ttakenId",
                                            "test_id = " + sqlLiteral(testList.get(itemClickListener.holder.getAdapterPosition()).getTestId()) +
                                                    " AND user_id = " + sqlLiteral(SharedPrefs.getString(itemClickListener.adapter.context, "user_id")));
                                    itemClickListener.adapter.intent = new Intent(itemClickListener.adapter.context, TestPlatform.class);
                                    itemClickListener.adapter.intent.putExtra("ttakenId", ttakenId);
                                    itemClickListener.adapter.intent.putExtra("btn", "Resume");
                                    itemClickListener.adapter.intent.putExtra("testattempted", "");
                                    // The stored language "english", in any case, gives true, and
                                    // any other value gives false.
                                    itemClickListener.adapter.intent.putExtra("languageFlag", langFlag.equalsIgnoreCase("english") ? true : false);
                                    itemClickListener.adapter.intent.putExtra("test_id", "" + testList.get(itemClickListener.holder.getAdapterPosition()).getTestId());
                                    itemClickListener.adapter.intent.putExtra("boolFlag", true);
                                    itemClickListener.adapter.intent.putExtra("no_entry_in_database", false);
                                    itemClickListener.adapter.intent.putExtra("test_name", testList.get(itemClickListener.holder.getAdapterPosition()).getTestName());
                                    itemClickListener.adapter.intent.putExtra("isMock", testList.get(itemClickListener.holder.getAdapterPosition()).getIsMock());
                                    itemClickListener.adapter.intent.putExtra("lang", testList.get(itemClickListener.holder.getAdapterPosition()).getLang());
                                    // The date extra is the current date in the pattern month
                                    // abbreviation, dash, day, comma, year.
                                    itemClickListener.adapter.intent.putExtra("date", new SimpleDateFormat(
                                            "MMM-dd,yyyy").format(new Date()));
                                } else {
                                    String testAttempted = itemClickListener.adapter.database.getTestAttempted("" + testList.get(itemClickListener.holder.getAdapterPosition()).getTestId(), SharedPrefs.getString(itemClickListener.adapter.context, "user_id"));
                                    // "Y" opens the analysis screen, with sectional analysis only
                                    // when the test has more than one section.
                                    if (!testAttempted.equals(null) && testAttempted.equalsIgnoreCase("Y")) {
                                        itemClickListener.adapter.showAnalysis = true;
                                        itemClickListener.adapter.intent = new Intent(itemClickListener.adapter.context, GeneralAnalysis.class);
                                        itemClickListener.adapter.intent.putExtra("show_sectional_analysis", testList.get(itemClickListener.holder.getAdapterPosition()).getSectionCount() > 1);
                                        itemClickListener.adapter.intent.putExtra("main_cat_name", SharedPrefs.getString(itemClickListener.adapter.context, "main_cat_name"));
                                        itemClickListener.adapter.intent.putExtra("main_cat_id", SharedPrefs.getString(itemClickListener.adapter.context, "main_cat_id"));
                                        itemClickListener.adapter.intent.putExtra("boolFlag", false);
                                        itemClickListener.adapter.intent.putExtra("testattempted", "");
                                        // True when no stored JSON exists for this user and test,
                                        // and false when at least one row exists.
                                        itemClickListener.adapter.intent.putExtra("no_entry_in_database", itemClickListener.adapter.database.countRows("test_json",
                                                "test_id = " +
                                                        sqlLiteral(testList.get(itemClickListener.holder.getAdapterPosition()).getTestId()) + " AND " +
                                                        "user_id = " +
                                                        sqlLiteral(SharedPrefs.getString(itemClickListener.adapter.context, "user_id"))) > 0 ? false : true);
                                        itemClickListener.adapter.intent.putExtra("test_name", testList.get(itemClickListener.holder.getAdapterPosition()).getTestName());
                                        itemClickListener.adapter.intent.putExtra("date", testList.get(itemClickListener.holder.getAdapterPosition()).getDate());
                                        itemClickListener.adapter.intent.putExtra("ttakenId", itemClickListener.adapter.testTakenId);
                                        itemClickListener.adapter.intent.putExtra("isMock", testList.get(itemClickListener.holder.getAdapterPosition()).getIsMock());
                                        itemClickListener.adapter.intent.putExtra("lang", testList.get(itemClickListener.holder.getAdapterPosition()).getLang());
                                        itemClickListener.adapter.intent.putExtra("test_id", "" + testList.get(itemClickListener.holder.getAdapterPosition()).getTestId());
                                    } else if (testAttempted.equalsIgnoreCase("N")) {

                                        if (itemClickListener.adapter.database.countRows("test_json",
                                                "test_id = " +
                                                        sqlLiteral(testList.get(itemClickListener.holder.getAdapterPosition()).getTestId()) + " AND " +
                                                        "user_id" +
                                                        " = " + sqlLiteral(SharedPrefs.getString(itemClickListener.adapter.context, "user_id"))) > 0) {

                                            itemClickListener.adapter.intent = new Intent(itemClickListener.adapter.context, TestInfo.class);
                                            itemClickListener.adapter.intent.putExtra("btn", "Start");
                                            itemClickListener.adapter.intent.putExtra("test_id", "" + testList.get(itemClickListener.holder.getAdapterPosition()).getTestId());
                                            CommonUtil.logMessage(CommonUtil.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID " + testList.get(itemClickListener.holder.getAdapterPosition()).getTestId());
                                            itemClickListener.adapter.intent.putExtra("isMock", testList.get(itemClickListener.holder.getAdapterPosition()).getIsMock());
                                            itemClickListener.adapter.intent.putExtra("lang", testList.get(itemClickListener.holder.getAdapterPosition()).getLang());
                                            ContentValues cv = new ContentValues();
                                            cv.put("isMock", testList.get(itemClickListener.holder.getAdapterPosition()).getIsMock());
                                            cv.put("language", testList.get(itemClickListener.holder.getAdapterPosition()).getLang());
                                            // Uses bound ? arguments instead of sqlLiteral. Both
                                            // match the same test and user rows.
                                            itemClickListener.adapter.database.updateRows("test_json", cv, "test_id = ? AND user_id = ?", new String[]{testList.get(itemClickListener.holder.getAdapterPosition()).getTestId(), SharedPrefs.getString(itemClickListener.adapter.context, "user_id")});

                                        } else {
                                            // Starts the same fetch as the download icon, but
                                            // leaves the row's views as they are. When there is no
                                            // network the click has no visible effect.
                                            if (NetworkChecker.getInstance(itemClickListener.adapter.context).isNetworkAvailable()) {
                                                itemClickListener.adapter.testId = testList.get(itemClickListener.holder.getAdapterPosition()).getTestId();
                                                // The download position and test are saved for the
                                                // callbacks, just as the download-icon path does.
                                                itemClickListener.adapter.position = itemClickListener.holder.getAdapterPosition();
                                                itemClickListener.adapter.isMock = testList.get(itemClickListener.holder.getAdapterPosition()).getIsMock();
                                                itemClickListener.adapter.language = testList.get(itemClickListener.holder.getAdapterPosition()).getLang();
                                                isDownloading = true;
                                                String domain = CommonUtil.getDomain1Url(itemClickListener.adapter.context);
                                                String url = domain + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                                itemClickListener.adapter.requestParams
                                                        = new FormBody.Builder();
                                                itemClickListener.adapter.requestParams.add("test_id", testList.get(itemClickListener.holder.getAdapterPosition()).getTestId());
                                                itemClickListener.adapter.requestParams.add("isChallenge", "false");
                                                itemClickListener.adapter.requestParams.add("sol_required", "0");
                                                itemClickListener.adapter.requestParams.add("category_id", SharedPrefs.getString(itemClickListener.adapter.context,
                                                        "main_cat_id"));
                                                itemClickListener.adapter.requestParams.add("user_id", SharedPrefs.getString(itemClickListener.adapter.context,
                                                        "user_id"));

                                                PostRequestTask systemConfig = new PostRequestTask(itemClickListener.adapter.context, url + "test_json",
                                                        itemClickListener.adapter.requestParams, CommonUtil.RequestType.LOAD_TEST, itemClickListener.adapter);
                                                systemConfig.execute();
                                            }

                                            // Returns without starting an activity, because the
                                            // dialog shown after the download opens the test.
                                            return;
                                        }
                                    } else {
                                        // Any getTestAttempted value other than "Y" or "N" leaves
                                        // the click with no effect.
                                        return;
                                    }
                                }
                                // One start call serves the resume, analysis and TestInfo
                                // branches, each of which filled the adapter's intent above.
                                itemClickListener.adapter.context.startActivity(itemClickListener.adapter.intent);
                            } else {
                                // Tests not run in the app open in the web view. An empty analysis
                                // link builds the platform address from the row's ids.
                                if (TextUtils.isEmpty(testList.get(itemClickListener.holder.getAdapterPosition()).getAnalysisLink())) {
                                    itemClickListener.adapter.link = CommonUtil.getDomain2Url(itemClickListener.adapter.context) + "/app/test_platform/html.php?test_id=" + testList.get
                                            (itemClickListener.holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefs.getString(itemClickListener.adapter.context,
                                            "main_cat_id") + "&user_id=" + SharedPrefs.getString(itemClickListener.adapter.context,
                                            "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtil
                                            .getAppVersionCode(itemClickListener.adapter.context) + "&t_taken_id=" + testList.get
                                            (itemClickListener.holder.getAdapterPosition()).getTestTakenId() + "&device_id=" + CommonUtil
                                            .getAndroidId(itemClickListener.adapter.context) + "&analysis=false&analysis=false";
                                } else {
                                    itemClickListener.adapter.link = testList.get(itemClickListener.holder.getAdapterPosition()).getAnalysisLink();
                                }

                                Intent intent = new Intent(itemClickListener.adapter.context, WebLinkNew.class);

                                intent.putExtra("link", itemClickListener.adapter.link);
                                intent.putExtra("is_header", testList.get(itemClickListener.holder.getAdapterPosition()).getIsHeader());
                                intent.putExtra("header_text", testList.get(itemClickListener.holder.getAdapterPosition()).getTestName());
                                itemClickListener.adapter.context.startActivity
                                        (intent);
                            }

                        } else {


                            // An isAttempt other than 0 means analysis. The button is relabelled at
                            // once, before rebinding.
                            itemClickListener.holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            // The green background and Analysis label are applied to the holder at
                            // once, before any rebind.
                            itemClickListener.holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                            itemClickListener.holder.actionButton.setText("Analysis");
                            itemClickListener.adapter.showAnalysis = true;
                            // In-app tests open the analysis screen with the same extras as the
                            // "Y" branch above.
                            if (testList.get(itemClickListener.holder.getAdapterPosition()).getHandle() == 1) {
                                itemClickListener.adapter.intent = new Intent(itemClickListener.adapter.context, GeneralAnalysis.class);
                                itemClickListener.adapter.intent.putExtra("show_sectional_analysis", testList.get(itemClickListener.holder.getAdapterPosition()).getSectionCount() > 1);
                                itemClickListener.adapter.intent.putExtra("main_cat_name", SharedPrefs.getString(itemClickListener.adapter.context, "main_cat_name"));
                                itemClickListener.adapter.intent.putExtra("main_cat_id", SharedPrefs.getString(itemClickListener.adapter.context, "main_cat_id"));
                                itemClickListener.adapter.intent.putExtra("boolFlag", false);
                                itemClickListener.adapter.intent.putExtra("testattempted", "");
                                itemClickListener.adapter.intent.putExtra("no_entry_in_database", itemClickListener.adapter.database.countRows("test_json",
                                        "test_id" + "" +
                                                " = " +
                                                sqlLiteral(testList.get(itemClickListener.holder.getAdapterPosition()).getTestId()) + " AND " + "user_id" + " = " +
                                                sqlLiteral(SharedPrefs.getString(itemClickListener.adapter.context, "user_id"))) > 0 ? false : true);
                                itemClickListener.adapter.intent.putExtra("test_name", testList.get(itemClickListener.holder.getAdapterPosition()).getTestName());
                                itemClickListener.adapter.intent.putExtra("date", testList.get(itemClickListener.holder.getAdapterPosition()).getDate());
                                itemClickListener.adapter.intent.putExtra("ttakenId", itemClickListener.adapter.testTakenId);
                                itemClickListener.adapter.intent.putExtra("isMock", testList.get(itemClickListener.holder.getAdapterPosition()).getIsMock());
                                itemClickListener.adapter.intent.putExtra("test_id", "" + testList.get(itemClickListener.holder.getAdapterPosition()).getTestId());
                                itemClickListener.adapter.intent.putExtra("lang", testList.get(itemClickListener.holder.getAdapterPosition()).getLang());
                                itemClickListener.adapter.context.startActivity(itemClickListener.adapter.intent);
                            } else {
                                if (TextUtils.isEmpty(testList.get(itemClickListener.holder.getAdapterPosition()).getAnalysisLink())) {
                                    itemClickListener.adapter.link = CommonUtil.getDomain2Url(itemClickListener.adapter.context) + "/app/test_platform/html.php?test_id=" + testList.get
                                            (itemClickListener.holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefs.getString(itemClickListener.adapter.context,
                                            "main_cat_id") + "&user_id=" + SharedPrefs.getString(itemClickListener.adapter.context,
                                            "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtil
                                            .getAppVersionCode(itemClickListener.adapter.context) + "&t_taken_id=" + testList.get
                                            (itemClickListener.holder.getAdapterPosition()).getTestTakenId() + "&device_id=" + CommonUtil
                                            .getAndroidId(itemClickListener.adapter.context) + "&analysis=false&analysis=false";
                                } else {
                                    itemClickListener.adapter.link = testList.get(itemClickListener.holder.getAdapterPosition()).getAnalysisLink();
                                }
                                Intent intent = new Intent(itemClickListener.adapter.context, WebLinkNew.class);
                                intent.putExtra("link", itemClickListener.adapter.link);
                                intent.putExtra("is_header", testList.get(itemClickListener.holder.getAdapterPosition()).getIsHeader());
                                intent.putExtra("header_text", testList.get(itemClickListener.holder.getAdapterPosition()).getTestName());
                                itemClickListener.adapter.context.startActivity(intent);
                            }
                        }

                    }
                }
            }
        }
    }
}
