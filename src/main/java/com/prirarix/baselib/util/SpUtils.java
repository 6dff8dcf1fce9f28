package com.prirarix.baselib.util;

import android.content.Context;

/**
 * Another name of SharedPrefsUtils; reads the same store.
 */
public final class SpUtils {

    public static String getString(String key, String defValue) {
        return SharedPrefsUtils.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return SharedPrefsUtils.getBoolean(key, false);
    }
}
