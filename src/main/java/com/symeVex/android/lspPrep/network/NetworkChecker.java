/*
 * Keeps one shared checker bound to the application context. On each call it asks the system
 * connectivity service whether an active network is connected.
 */
package com.symeVex.android.lspPrep.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports whether the device has an active connection; one instance per application context.
 */
public class NetworkChecker {
    private static NetworkChecker instance;
    private final Context context;

    private NetworkChecker(Context context) {
        // Holding the application context rather than the one passed in keeps the shared instance
        // from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkChecker getInstance(Context context) {
        // A new instance replaces the old one only when none exists or the application context
        // differs. The method is synchronized so two threads cannot both build one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both lead to false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
