package com.prirarix.baselib.util;

import android.content.Context;

/**
 * Another name of LanguageUtils' locale checks.
 */
public final class LocaleUtils {

    public static boolean isEnglish(Context context) {
        return LanguageUtils.isEnglish(context);
    }
}
