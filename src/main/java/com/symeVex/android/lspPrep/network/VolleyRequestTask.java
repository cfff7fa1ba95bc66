/*
 * Builds a Volley StringRequest on execute and adds it to the application-wide queue, tagged with
 * the request type's name. For GET the params are appended to the URL as query parameters; for
 * POST they are returned from getParams as the form body. Both listeners report back through the
 * same ResponseListener, along with the request type.
 */
package com.symeVex.android.lspPrep.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.Map;

/**
 * Sends params to a url through the app's Volley queue (method 0 = GET, params in the query;
 * 1 = POST, params as the form) and hands the body to the listener on the main thread: "" with
 * status false when the request failed.
 */
public class VolleyRequestTask {
    private final Map<String, String> params;
    private final int method;
    private final String url;
    private final CommonUtil.RequestType requestType;
    private final ResponseListener listener;

    public VolleyRequestTask(Context context, Map<String, String> params, int method, String url,
                             CommonUtil.RequestType requestType, ResponseListener listener) {
        this.params = params;
        this.method = method;
        this.url = url;
        this.requestType = requestType;
        this.listener = listener;
    }

    public void execute() {
        String requestUrl = url;
        // Only GET rewrites the URL; for any other method the URL is sent unchanged.
        if (method == Request.Method.GET) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // appendQueryParameter percent-encodes each key and value, so a value "x y" is
                // sent as x%20y.
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            requestUrl = builder.build().toString();
        }
        StringRequest request = new StringRequest(method, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley calls these listeners on the main thread. Every error, whatever its
                // cause, is reported as "" with status false.
                listener.onResponse(response, requestType, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse("", requestType, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads getParams only for methods with a body such as POST, so for GET the
                // same map reaches the server only through the query string.
                return params;
            }
        };
        // The tag is the enum name, so all requests of one type share a tag and can be cancelled
        // together through the queue.
        TCYClassrooms.getInstance().addToRequestQueue(request, requestType.name());
    }
}
