/*
 * Application subclass that holds app-wide singletons: a static reference to itself, a lazily
 * built Volley request queue, a Firebase Analytics handle and an OkHttp client with a disk cache.
 * onCreate sets the static instance before it builds the HTTP client, because the cache
 * interceptor reads the network state through getInstance(). Other code reaches these objects
 * through getInstance() and the getters.
 */
package com.symeVex.android.lspPrep;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.symeVex.android.lspPrep.network.NetworkChecker;

import okhttp3.Response;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;

public class TCYClassrooms extends Application {
    private static TCYClassrooms instance;
    private RequestQueue requestQueue;
    public static final String TAG =
            TCYClassrooms.class.getSimpleName();
    public static String apiBaseUrl = "";
    public static String apiKey = "";
    private static OkHttpClient httpClient;
    public FirebaseAnalytics firebaseAnalytics;


    public static synchronized TCYClassrooms getInstance() {
        return instance;
    }

    /**
     * Registered as both an application and a network interceptor, so a network fetch passes
     * through it twice. On the network pass the response header is rewritten before OkHttp's cache
     * stores it, so cached entries count as fresh for 86400 seconds, which is one day.
     */
    private static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Online the original request is sent; offline a request allowing stale cache is sent
            if (NetworkChecker.getInstance(TCYClassrooms.getInstance().getApplicationContext()).isNetworkAvailable()) {
                request.newBuilder().header("Cache-Control", "only-if-cached").build();
            } else {
                // Cache for 4 Weeks
                request = request.newBuilder().header("Cache-Control", "public, max-stale=" + 2419200).build();
            }
            // Offline, the request passed on carries the max-stale Cache-Control built above.
            Response response = chain.proceed(request);
            return response.newBuilder().header("Cache-Control", "public, max-age=" + 86400).build();
        }
    };

    private void initHttpCache() {
        try {
            // getDir returns an app-private directory and creates it if it is missing. The cache
            // is capped at 10485760 bytes (10 MiB). If anything here throws, the exception is only
            // printed and httpClient stays null.
            File httpCacheDirectory = getApplicationContext().getDir("service_api_cache", Context.MODE_PRIVATE);
            Cache cache = new Cache(httpCacheDirectory, 10485760);
            httpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(cacheInterceptor)
                    .addNetworkInterceptor(cacheInterceptor)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created on first use from the application context, so the queue outlives any single
            // activity.
            requestQueue = Volley.newRequestQueue(
                    getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // Volley's cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void logItemEvent(String itemName) {
        Bundle bundle = new Bundle();
        // The item id is always "1". itemName serves as both the event name and the item name
        // parameter.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        getFirebaseAnalytics().logEvent(itemName, bundle);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        // The instance is fetched on demand if the field is still null. onCreate normally sets it
        // first.
        if(firebaseAnalytics == null)
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        return firebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initHttpCache();
    }


}
