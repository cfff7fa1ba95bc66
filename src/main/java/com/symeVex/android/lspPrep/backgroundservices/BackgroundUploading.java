/*
 * Uploads the current user's stored test results that are not yet marked as sent, one test at a
 * time, on the JobIntentService worker thread. onHandleWork picks the test_info rows whose DTflag
 * is not 'Y', reads each test's ttakenId, language and main_cat_id, builds the result JSON and
 * posts it synchronously to the SubmitTestJson endpoint. handleUploadResponse then marks the test
 * as sent in test_info and test_details, clears its local data and broadcasts TEST_UPLOADED, or it
 * broadcasts TEST_UPLOAD_ERROR. The fields hold the values of the test being processed and are
 * overwritten on each pass of the loop.
 */
package com.symeVex.android.lspPrep.backgroundservices;

import android.content.ContentValues;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BackgroundUploading extends JobIntentService {
    String jsonData = "";
    String ttakenId = "", language = "";
    String mainCatId = "";
    String langId = "";
    ClassroomDatabase db;
    String result = "";
    String testId;

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            TCYClassrooms.apiKey = "";
            TCYClassrooms.apiBaseUrl = "";
            db = CommonUtil.getDatabase(this);


            String uid = SharedPrefs.getString(getApplicationContext(), "user_id");
            // The user's pending tests are counted first, and the loop runs only when at least one
            // exists.
            int count = db.countRows("test_info", "DTflag not like 'Y' AND user_id like '" + SharedPrefs.getString(getApplicationContext(), "user_id") + "'");
            if (count > 0) {
                String[] students = db.queryStringColumn(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id like '" + SharedPrefs.getString(getApplicationContext(), "user_id") + "'", "id");
                for (int i = 0; i < students.length; i++) {
                    testId = students[i];
                    // This inner try covers one test, so a failure there broadcasts an error and
                    // the loop moves on to the next test.
                    try {
                    // ttakenId and language come from test_info, while main_cat_id comes from
                    // test_json, all matched on the same test and user.
                    ttakenId = db.queryFirstString("test_info", "ttakenId", "test_id like '" + testId + "' AND user_id = '" + SharedPrefs.getString(getApplicationContext(), "user_id") + "'");
                    language = db.queryFirstString("test_info", "language", "test_id like '" + testId + "' AND user_id = '" + SharedPrefs.getString(getApplicationContext(), "user_id") + "'");
                    mainCatId = db.queryFirstString("test_json", "main_cat_id", "test_id like '" + testId + "' AND user_id = '" + SharedPrefs.getString(getApplicationContext(), "user_id") + "'");
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "prefId", " " + mainCatId);

                    jsonData = CommonUtil.buildTestResultJson(getApplicationContext(), testId, 0, "", "", mainCatId);

                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "json==", jsonData);

                    // A new OkHttpClient is created for each test.
                    OkHttpClient client = new OkHttpClient();
                    String process_generator_url = CommonUtil.getDomain1Url(this) + "/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("uid", uid);
                    // language id 2 is Hindi, 1 is the default
                    if (language.equalsIgnoreCase("hindi")) {
                        langId = "2";
                    } else {
                        langId = "1";
                    }
                    params.add("lang_id", langId);
                    params.add("ttakenid", ttakenId);
                    // The JSON is URL-encoded here and FormBody form-encodes it again, so after
                    // normal form decoding the server sees the URLEncoder output.
                    params.add("json", URLEncoder.encode(jsonData, "utf-8"));
                    params.add("app_type", "mycoach");
                    params.add("client_id", SharedPrefs.getString(getApplicationContext(), "client_id"));
                    params.add("version", "" + CommonUtil.getAppVersionCode(getApplicationContext()));
                    params.add("user_id", SharedPrefs.getString(getApplicationContext(), "user_id"));
                    params.add("platform", "android");
                    params.add("dev", "1");
                    params.add("beta_idd", SharedPrefs.getString(getApplicationContext(), "beta_id"));

                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "json ", URLEncoder.encode(jsonData, "utf-8"));
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "process_gen", "process_gen_url " + process_generator_url
                            + " uid= " + uid + " ttakenid= " + ttakenId);

                    FormBody formBody = params.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(process_generator_url);
                    // The auth token goes in a header, not in the form body.
                    requestBuilder.addHeader("token", CommonUtil.getToken(this, ""));
                    requestBuilder.post(formBody);
                    Request request = requestBuilder.build();
                    // a failed request must not reuse the previous test's response
                    result = "";
                    try {
                        // execute() blocks until the reply arrives. This is acceptable because
                        // onHandleWork runs off the main thread.
                        Response responseBody = client.newCall(request).execute();
                        TCYClassrooms.apiKey = "";
                        if (!responseBody.isSuccessful()) {
                            result = responseBody.toString();
                            if (!result.equals("") && !result.equals("null")) {
                                result.length();
                            }
                        }
                        result = responseBody.body().string();

                    } catch (Exception ex) {
                        TCYClassrooms.apiKey = "";
                        TCYClassrooms.apiBaseUrl = "";
                        ex.printStackTrace();
                    }
                    handleUploadResponse(result, testId, uid);
                    } catch (Exception loopEx) {
                        loopEx.printStackTrace();
                        broadcastResult("TEST_UPLOAD_ERROR", "Something went wrong. Please try later");
                    }
                }
            }
        } catch (Exception ex) {

            TCYClassrooms.apiKey = "";
            TCYClassrooms.apiBaseUrl = "";
            ex.printStackTrace();
        }
    }

    /**
     * Nothing is broadcast when the database is null or closed, so listeners get no reply for that
     * test.
     */
    private void handleUploadResponse(String result, String testId, String uid) {

        CommonUtil.logMessage(CommonUtil.LogLevel.e, "result", "result= " + result + " testid= " + testId);
        if (db != null && db.isOpen()) {
            try {
                JSONObject jsonObject1 = new JSONObject(result);
                // Only success equal to 1 counts as uploaded. Any other value broadcasts the
                // server's message, or "" if there is none, as an error.
                if (jsonObject1.getInt("success") == 1) {
                    ContentValues value = new ContentValues();
                    // Setting DTflag to Y in test_info stops the next run's query from picking
                    // this test up again.
                    value.put("DTflag", "Y");
                    db.update("test_info", value, "test_id like '" + testId + "' AND user_id = ?", new String[]{uid});
                    db.update("test_details", value, "test_id like '" + testId + "' AND user_id = ?", new String[]{uid});
                    // clearTestData runs only after both tables are marked, so a failed upload
                    // keeps the local data for a later retry.
                    CommonUtil.clearTestData(getApplicationContext(), testId, uid, false);
                    broadcastResult("TEST_UPLOADED", jsonObject1.has("message") ? jsonObject1.getString("message") : "");
                } else {
                    broadcastResult("TEST_UPLOAD_ERROR", jsonObject1.has("message") ? jsonObject1.getString("message") : "");
                }

            } catch (Exception ex) {
                TCYClassrooms.apiKey = "";
                TCYClassrooms.apiBaseUrl = "";
                ex.printStackTrace();
                broadcastResult("TEST_UPLOAD_ERROR","Something went wrong. Please try later");
            }
        }

    }

    /**
     * Sends an intent that has an action but no target component, carrying the text in the
     * "message" extra. Any receiver registered for TEST_UPLOADED or TEST_UPLOAD_ERROR gets it.
     */
    public void broadcastResult(String action, String message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
