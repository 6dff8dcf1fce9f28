package com.prirarix.baselib.util;

/**
 * Second name of SharedPrefsUtils; writes go to the same store.
 */
public final class SharedPrefUtils {

    public static void putBoolean(String key, boolean value) {
        SharedPrefsUtils.putBoolean(key, value);
    }
}
