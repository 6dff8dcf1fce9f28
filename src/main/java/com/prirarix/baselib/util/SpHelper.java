package com.prirarix.baselib.util;

/**
 * Another name of SharedPrefsUtils; reads and writes the same store.
 */
public final class SpHelper {

    public static boolean getBoolean(String key, boolean defValue) {
        return SharedPrefsUtils.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPrefsUtils.putBoolean(key, value);
    }
}
