package com.prirarix.baselib.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirarix.baselib.BaseApplication;

/**
 * The app's key-value store (the application's default SharedPreferences). SharedPrefUtils,
 * SpUtils and SpHelper read and write through it.
 */
public final class SharedPrefsUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
