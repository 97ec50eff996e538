/*
 * Typed get and set helpers over one private SharedPreferences file. The token, tag and
 * deduplication stores all share this file, and only their key prefixes keep their keys apart.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push library's values in the app's SharedPreferences.
 */
class PrefsStorage {

    private static final String PREFS_NAME = "kdpush";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static void setString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get in the same process sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    static String getString(Context context, String key) {
        // Returns null when the key is absent; reading a key stored with another type throws
        // ClassCastException.
        return getPrefs(context).getString(key, null);
    }

    static void setBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }
}
