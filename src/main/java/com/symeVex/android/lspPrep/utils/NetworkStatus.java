/*
 * Holds process-wide network flags and two messages as static fields that any code can read or
 * change.
 */
package com.symeVex.android.lspPrep.utils;

public class NetworkStatus {
    public static boolean networkReady;
    public static boolean checkingNetwork;
    public static boolean networkDialogShown;
    public static boolean networkRetry;

    public static String networkUnavailableMessage = "Network not available";
    public static String networkProblemMessage = "we are experiencing some network problems, please wait for a few seconds then click on ok to check again";
}
