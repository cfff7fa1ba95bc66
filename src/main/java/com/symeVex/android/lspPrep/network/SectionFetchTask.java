/*
 * Reads test_id and ttakenId from the starting activity's intent and user_id from SharedPrefs. It
 * posts them with the token to section_fetch and reports the outcome to FetchListener on the main
 * thread. Success needs both a 2xx status and a body that CommonUtil.isSuccessResponse accepts.
 */
package com.symeVex.android.lspPrep.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for the next part of a running test (the test of the activity's intent) and tells
 * the listener on the main thread whether it came.
 */
public class SectionFetchTask extends AsyncTask<Void, Void, Boolean> {
    public interface FetchListener {
        void onLoadFinished(boolean loaded);
    }

    private final Activity activity;
    private final String baseUrl;
    private final FetchListener listener;

    public SectionFetchTask(Activity activity, String baseUrl, FetchListener listener) {
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        FormBody.Builder params = new FormBody.Builder();
        // String.valueOf turns a missing extra into the text "null", so the form still gets a
        // non-null value and the request is still sent.
        params.add("test_id", String.valueOf(activity.getIntent().getStringExtra("test_id")));
        params.add("ttakenid", String.valueOf(activity.getIntent().getStringExtra("ttakenId")));
        params.add("user_id", SharedPrefs.getString(activity, "user_id"));
        Request request = new Request.Builder().url(baseUrl + "/app/exam_prep_app_upgraded/exam_prep.php/section_fetch")
                .addHeader("token", CommonUtil.getToken(activity, "")).post(params.build()).build();
        try (Response response = CommonUtil.createHttpClient().newCall(request).execute()) {
            // Any exception, such as a network failure or a null body, ends up as false.
            return response.isSuccessful() && CommonUtil.isSuccessResponse(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // The listener is called without a null check, so a non-null one must be given to the
        // constructor.
        listener.onLoadFinished(loaded);
    }
}
