// Stand-in for the app's utility library: strings in a named SharedPreferences file.
package com.fenvolin.android.lib.wdutils;

import android.content.Context;

public final class WDPreferenceUtils {

    private WDPreferenceUtils() {
    }

    public static String loadString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
