// Stand-in for the app's framework library: per-module values in SharedPreferences named
// "shared_storage_<module>", which the modules' own code (the account module for ACCOUNT) writes.
package com.fenvolin.jalbelor.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualator.framework.Framework;

import java.util.Locale;

public class SharedStorage {

    public enum ModuleName {
        ACCOUNT
    }

    private final SharedPreferences mPrefs;

    private SharedStorage(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static SharedStorage getSharedStorage(ModuleName module) {
        String name = "shared_storage_" + module.name().toLowerCase(Locale.ROOT);
        return new SharedStorage(Framework.appContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }
}
