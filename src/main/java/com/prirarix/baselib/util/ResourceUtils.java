package com.prirarix.baselib.util;

import android.content.Context;

import com.prirarix.baselib.BaseApplication;

/**
 * Reads resources through the last prepared context (the application until prepareContext is
 * called), so texts follow that context's language.
 */
public final class ResourceUtils {

    private static Context context;

    public static void prepareContext(Context ctx) {
        context = ctx;
    }

    public static String getString(int resId) {
        return (context != null ? context : BaseApplication.getInstance()).getString(resId);
    }
}
