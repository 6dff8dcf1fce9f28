/*
 * Wraps the application's default SharedPreferences in static getters and setters. Each call looks
 * the preferences up again. Each put uses apply, so the value reaches memory at once and is
 * written to disk in the background.
 */
package com.prirarix.whistle.common.history;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.Set;

/**
 * Static access to the app's default SharedPreferences.
 */
public final class PreferenceUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(WhistleApplication.getInstance());
    }

    /**
     * Each getter returns def when the key is absent. A key stored under another type makes the
     * platform throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * The returned set belongs to the preferences and must not be changed in place; store a new
     * set with putStringSet instead.
     */
    public static Set<String> getStringSet(String key, Set<String> def) {
        return prefs().getStringSet(key, def);
    }

    public static void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value).apply();
    }

    /** Stores the object as JSON. */
    public static void putObject(String key, Object value) {
        // The object is stored as a plain string, so read it back with getString and parse it with
        // the same Gson.
        putString(key, WhistleUtils.gson.toJson(value));
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
