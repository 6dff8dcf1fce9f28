package com.prirarix.baselib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app language chosen in settings, as an index into core_setting_language_array:
 * 0 follows the system, 1 is Chinese, 2 is English. It is kept in the default SharedPreferences
 * and applied to a context's resources by applyLanguage.
 */
public final class LanguageUtils {

    private static final String KEY_LANGUAGE_INDEX = "app_language_index";

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int getLanguageIndex() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getInt(KEY_LANGUAGE_INDEX, 0);
    }

    /**
     * Saves the index and applies it to the application's resources.
     */
    public static void setLanguageIndex(int index) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt(KEY_LANGUAGE_INDEX, index).apply();
        applyLanguage(appContext);
    }

    public static void applyLanguage(Context context) {
        init(context);
        Locale locale = getAppLocale();
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        if (context != appContext) {
            applyLanguage(appContext);
        }
    }

    /**
     * Language code of the app's locale, e.g. "zh" or "en".
     */
    public static String getAppLocaleCode(Context context) {
        init(context);
        return getAppLocale().getLanguage();
    }

    public static boolean isEnglish(Context context) {
        return "en".equals(getAppLocaleCode(context));
    }

    private static Locale getAppLocale() {
        switch (getLanguageIndex()) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.ENGLISH;
            default:
                return Resources.getSystem().getConfiguration().locale;
        }
    }
}
