/*
 * Static helpers that read and write one private preferences file named "settings". Each setter
 * commits synchronously. Getters return false, 0 or "" for keys that are absent.
 */
package com.symeVex.android.lspPrep.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {


    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void setInt(Context con, String key, int value) {
        SharedPreferences prefs = getPrefs(con);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static void setString(Context con, String key, String value) {
        SharedPreferences prefs = getPrefs(con);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setBoolean(Context con, String key, boolean value) {
        SharedPreferences prefs = getPrefs(con);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public static boolean getBoolean(Context con, String key) {
        SharedPreferences prefs = getPrefs(con);
        // The contains check makes absent keys return the default; a key stored under a different
        // type still throws ClassCastException when read this way.
        if (prefs.contains(key))
            return prefs.getBoolean(key, false);
        else
            return false;
    }

    public static int getInt(Context con, String key) {
        SharedPreferences prefs = getPrefs(con);
        if (prefs.contains(key))
            return prefs.getInt(key, 0);
        else
            return 0;
    }


    public static String getString(Context con, String key) {
        SharedPreferences prefs = getPrefs(con);
        if (prefs.contains(key))
            return prefs.getString(key, "");
        else
            return "";
    }


}
