package com.symeVex.android.lspPrep;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import c.a.a.k;
import c.a.a.l;
import c.a.a.t.j;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.symeVex.android.lspPrep.network.NetworkChecker;

import e.b0;
import e.c_2;
import e.u;
import e.w;
import e.z;

import java.io.File;

/**
 * Application subclass; onCreate stores the running instance, so getInstance returns null before
 * onCreate has run.
 */
public class TCYClassrooms extends Application {
    private static TCYClassrooms instance;
    private l requestQueue;
    public static final String TAG =
            TCYClassrooms.class.getSimpleName();
    public static String apiBaseUrl = "";
    public static String apiKey = "";
    private static w httpClient;
    public FirebaseAnalytics firebaseAnalytics;


    public static synchronized TCYClassrooms getInstance() {
        return instance;
    }

    /**
     * Network interceptor that, whatever the request headers, rewrites every response to carry a
     * one-day max-age (86400 seconds).
     */
    private static final u cacheInterceptor = new u() {
        @Override
        public b0 a(u.a_2 chain) {
            z request = chain.d();
            // The modified request is built but the original one is sent
            if (NetworkChecker.getInstance(TCYClassrooms.getInstance().getApplicationContext()).isNetworkAvailable()) {
                request.f().b("Cache-Control", "only-if-cached").a();
            } else {
                // Cache for 4 Weeks
                request.f().b("Cache-Control", "public, max-stale=" + 2419200).a();
            }
            // The request passed on is the one taken from the chain, so the Cache-Control variants
            // built above do not reach the network.
            b0 response = chain.a(request);
            return response.s().b("Cache-Control", "public, max-age=" + 86400).a();
        }
    };

    /**
     * Any exception is printed and swallowed, leaving httpClient null if construction fails.
     */
    private void initHttpCache() {
        try {
            File httpCacheDirectory = getApplicationContext().getDir("service_api_cache", Context.MODE_PRIVATE);
            // 10485760 bytes is 10 * 1024 * 1024, a 10 MiB limit for the directory above.
            c_2 cache = new c_2(httpCacheDirectory, 10485760);
            httpClient = new w();
            httpClient.q().add(cacheInterceptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily on first use and then reused for the life of the application.
     */
    public l getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = j.a(
                    getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * An empty or null tag falls back to TAG, so untagged requests share one tag.
     */
    public <T> void addToRequestQueue(k<T> req, String tag) {
        req.b(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().a(req);
    }

    public void logItemEvent(String itemName) {
        Bundle bundle = new Bundle();
        // ITEM_ID is always "1"; only the name varies, and it is also used as the event name.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        getFirebaseAnalytics().a(itemName, bundle);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before onCreate.
        b.p.a_2.c(this);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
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
