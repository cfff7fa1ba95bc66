/*
 * Exposes three static native string functions implemented in the "native-lib" library, which the
 * static initializer loads when the enum is first used.
 */
package com.symeVex.android.lspPrep.utils;

public enum EDProcess {

    INSTANCE;

    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            System.loadLibrary("native-lib");
        }
    }

    public static native String encKey(String plainText);

    public static native String encVal(String plainText);

    public static native boolean decKey(String dontencrypt, String myutil, String encrypted);
}
