package com.prirarix.baselib.util;

/**
 * Another name of SharedPrefsUtils; reads the same store.
 */
public final class SpUtils {

    public static String getString(String key, String defValue) {
        return SharedPrefsUtils.getString(key, defValue);
    }
}
