/*
 * Uploads the current user's locally stored test results that the server has not yet confirmed,
 * then clears local rows based on the server's JSON reply. doInBackground calls submitPendingTests
 * on the worker thread. It finds the user's test_info rows whose DTflag is not 'Y', builds a
 * result JSON for each and posts it as a form with a token header to the SubmitTestJson endpoint.
 * The returned reply goes to onPostExecute on the main thread, which also reads the testId and
 * database fields the worker left behind. A successful reply removes that test's rows from five
 * tables, and every outcome is announced through broadcastMessage as an intent whose action names
 * the result and whose "message" extra carries any text.
 */
package com.symeVex.android.lspPrep.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TestUploadTask extends AsyncTask<String, Integer, String> {

    /**
     * Used for the database lookup, shared preferences, the network check and sending broadcasts.
     */
    protected Context context;
    /**
     * Per-test values that each loop pass overwrites, so after the loop they describe the last
     * pending test.
     */
    String ttakenId, testId, mainCatId, language, langId;
    /**
     * response is the hand-off to onPostExecute: it is cleared at the start of each test and set
     * only from a 2xx reply body.
     */
    String jsonResult, response;
    private FormBody.Builder formBody;
    /**
     * Assigned on the worker thread and read again in onPostExecute; it stays null if getDatabase
     * throws, and then onPostExecute only logs.
     */
    ClassroomDatabase database;

    public TestUploadTask(Context context) {
        this.context = context;
    }


    /**
     * Runs on the worker thread. Each pending test is posted in turn, but testId and response are
     * overwritten on every pass. Only the last test's id and that test's reply body reach
     * onPostExecute. If the last test's request does not succeed, or none is attempted, this returns null.
     */
    public String submitPendingTests() {

        try {
            database = CommonUtil.getDatabase(context);
            // The logged count matches DTflag 'N' only, while the pending count below matches any
            // flag other than 'Y', so the two numbers can differ.
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Background service", "Background service class " + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "" + database.countRows("test_info", "DTflag like 'N' AND user_id like '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'"));

            String userId = com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id");
            int totalPendingTests = database.countRows("test_info", "DTflag not like 'Y' AND user_id like '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'");

            if (totalPendingTests > 0) {
                String[] pendingTests = database.queryStringColumn(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id like '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'", "id");
                // Requests run one after another and each blocks the worker until its reply
                // arrives.
                for (int i = 0; i < pendingTests.length; i++) {
                    testId = pendingTests[i];
                    this.response = null;
                    ttakenId = database.queryFirstString("test_info", "ttakenId", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'");
                    database.queryFirstString("test_json", "main_cat_id", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'");
                    language = database.queryFirstString("test_info", "language", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'");
                    mainCatId = database.queryFirstString("test_json", "main_cat_id", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'");

                    jsonResult = CommonUtil.buildTestResultJson(context, testId, 0, "", "", mainCatId);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "json result=  ", jsonResult + "");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "URLEncoder result=  ", URLEncoder.encode(jsonResult, "utf-8") + "");
                    String submitUrl = CommonUtil.getDomain1Url(context) + "/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";
                    formBody = new FormBody.Builder();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "userId=  ", userId + " ttakenid " + ttakenId);
                    formBody.add("uid", userId);
                    // A language value of "hindi" in any letter case maps to lang_id 2 and any
                    // other value maps to 1. A null language throws here, and the outer catch then
                    // ends the loop for all remaining tests.
                    if (language.equalsIgnoreCase("hindi")) {
                        langId = "2";
                    } else {
                        langId = "1";
                    }
                    formBody.add("lang_id", langId);
                    formBody.add("ttakenid", ttakenId);
                    // URLEncoder already percent-encodes the JSON, and FormBody encodes the value
                    // again, so after one round of form decoding the server still receives
                    // URL-encoded JSON text.
                    formBody.add("json", URLEncoder.encode(jsonResult, "utf-8"));
                    formBody.add("platform", "android");
                    formBody.add("version", CommonUtil.getAppVersionCode(context) + "");
                    formBody.add("dev", "" + "1");
                    formBody.add("user_idd", com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id"));
                    formBody.add("beta_idd", com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "beta_id"));

                    TCYClassrooms.apiKey = "";
                    TCYClassrooms.apiBaseUrl = "";
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "process_gen", "process_gen_url" + submitUrl + " uid= " + userId + " ttakenid= " + ttakenId + " json= " + URLEncoder.encode(jsonResult, "utf-8"));
                    OkHttpClient client = CommonUtil.createHttpClient();

                    // Without a network this test is only logged and skipped, and response stays
                    // null for it.
                    if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
                        FormBody requestBody = formBody.build();
                        Request.Builder builder = new Request.Builder();
                        Request request = builder.url(submitUrl)
                                .addHeader("token", CommonUtil.getToken(context, ""))
                                .post(requestBody).build();
                        try {
                            // This local variable shadows the response field, which is why the
                            // body is stored through this.response.
                            Response response = client.newCall(request).execute();
                            // Only a 2xx reply is kept in the response field. An error status
                            // broadcasts TEST_UPLOAD_ERROR and leaves the field null for this
                            // test.
                            if (response.isSuccessful()) {
                                this.response = response.body().string();
                            } else {
                                response.close();
                                broadcastMessage("TEST_UPLOAD_ERROR", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Background service  ", "No Internet Background else");
                    }
                }
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Background service  ", "Background else");
            }
        } catch (Exception exception) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Background service  ", "Exception " + exception);
            exception.printStackTrace();
        }

        return response;
    }

    @Override
    protected String doInBackground(String... params) {
        // Worker-thread entry point; params are ignored, and the returned body becomes the result
        // passed to onPostExecute.
        return submitPendingTests();
    }


    @Override
    protected void onPostExecute(String result) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "result", "submit test json result= " + result + " testid= " + testId);
        // Both a null database and a closed database skip all handling, so nothing is broadcast in
        // that case.
        if (database != null && database.isOpen()) {
            try {
                // A null or non-JSON result, for example after a failed or skipped last request,
                // ends in one of the two catch blocks below and broadcasts TEST_UPLOAD_ERROR.
                JSONObject jobj = new JSONObject(result);

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "resultJORDAN", "result= " + result + " testid= " + testId);

                //In case of success
                if (jobj.getInt("success") == 1 || (jobj.has("update_entry") && jobj.getInt("update_entry") == 1)) {

                    ContentValues cv = new ContentValues();
                    cv.put("DTflag", "Y");
                    // testId here is the last test from the loop, so only that test's rows are
                    // marked and removed in this run.
                    database.update("test_info", cv, "test_id = '" + testId + "' AND user_id = ?", new String[]{com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id")});
                    database.update("test_details", cv, "test_id = '" + testId + "' AND user_id = ?", new String[]{com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id")});

                    // Every delete matches on the test and the current user_id, so another user's
                    // pending result of the same test stays.
                    database.delete("test_details", "test_id = '" + testId + "' AND user_id = ?", new String[]{com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id")});
                    database.delete("test_info", "test_id = '" + testId + "' AND user_id = ?", new String[]{com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id")});
                    // The resume and not-visited tables are matched with LIKE on test_id and the
                    // user_id written into the clause, instead of a bound argument.
                    database.delete("resume_question", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'", (String[]) null);
                    database.delete("resume_test", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'", (String[]) null);
                    database.delete("question_not_visited", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'", (String[]) null);

                    // Sent after all deletes so that receivers see the local tables already
                    // cleaned.
                    broadcastMessage("TEST_UPLOADED", "");

                    //Test was already uploaded to the server
                } else if (jobj.getInt("success") == 0 && jobj.getInt("update_entry") == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag", "Y");
                    database.update("test_info", cv, "test_id = '" + testId + "'", null);

                    database.update("test_details", cv, "test_id = '" + testId + "'", null);
                    database.delete("test_details", "test_id = '" + testId + "'", (String[]) null);
                    database.delete("test_info", "test_id = '" + testId + "'", (String[]) null);
                    database.delete("resume_question", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'", (String[]) null);
                    database.delete("resume_test", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'", (String[]) null);
                    database.delete("question_not_visited", "test_id like '" + testId + "' AND user_id = '" + com.symeVex.android.lspPrep.utils.SharedPrefs.getString(context, "user_id") + "'", (String[]) null);
                    broadcastMessage("TEST_ALREADY_UPLOADED", jobj.getString("message"));


                } else {
                    // Reached when neither success nor update_entry equals 1; the broadcast text
                    // is taken from the reply by getMessageFromJson.
                    broadcastMessage("TEST_UPLOAD_ERROR", CommonUtil.getMessageFromJson(result));
                }
            } catch (JSONException e) {
                TCYClassrooms.apiKey = "";
                e.printStackTrace();
                broadcastMessage("TEST_UPLOAD_ERROR", "Something went wrong.");
            } catch (Exception e) {
                TCYClassrooms.apiKey = "";
                e.printStackTrace();
                broadcastMessage("TEST_UPLOAD_ERROR", "Something went wrong.");
            }
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Background Service", "Error");
        }
    }


    @Override
    protected void onPreExecute() {

    }

    /**
     * Sends an implicit broadcast whose action is one of TEST_UPLOAD_ERROR, TEST_UPLOADED or
     * TEST_ALREADY_UPLOADED, with msg in the "message" extra, which may be empty. Only receivers
     * registered for that action get it.
     */
    public void broadcastMessage(String action, String msg) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
    }


}
