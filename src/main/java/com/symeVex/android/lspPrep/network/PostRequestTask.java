/*
 * Runs one form POST with OkHttp in doInBackground, sending the stored token as a header.
 * onPostExecute then passes the body, the request type and a success flag to the listener. The
 * status field is written on the background thread and read on the main thread, an order that
 * AsyncTask keeps. Callers build the params and choose the RequestType the listener uses to tell
 * responses apart.
 */
package com.symeVex.android.lspPrep.network;

import android.content.Context;
import android.os.AsyncTask;

import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form to a url off the main thread and hands the body to the listener on the main
 * thread: "" with status false when the request failed.
 */
public class PostRequestTask extends AsyncTask<String, Void, String> {
    private final Context context;
    private final String url;
    private final FormBody.Builder params;
    private final CommonUtil.RequestType requestType;
    private final ResponseListener listener;
    /**
     * Stays false unless a successful response arrives; an exception before that also leaves it
     * false.
     */
    private boolean status;

    public PostRequestTask(Context context, String url, FormBody.Builder params,
                           CommonUtil.RequestType requestType, ResponseListener listener) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.requestType = requestType;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            Request request = new Request.Builder().url(url)
                    .addHeader("token", CommonUtil.getToken(context, ""))
                    .post(params.build()).build();
            // try-with-resources closes the response after its body has been read.
            try (Response response = CommonUtil.createHttpClient().newCall(request).execute()) {
                status = response.isSuccessful();
                // A non-2xx reply yields "" even when it had a body.
                return status ? response.body().string() : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener, the result is dropped.
        if (listener != null) {
            listener.onResponse(result, requestType, status);
        }
    }
}
