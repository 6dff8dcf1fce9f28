package com.prirarix.whistle.common.utils;

import android.content.Context;

/**
 * Reads Android system properties (android.os.SystemProperties, reached by reflection).
 */
public final class SystemPropertyUtils {

    /** The property's value, or def when it is unset or can't be read. */
    public static String getProperty(Context context, String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /** The property's value, or null. */
    public static String readProperty(Context context, String key) {
        return getProperty(context, key, null);
    }

    /** The property as a number, 0 when unset or not a number. */
    public static int getIntProperty(Context context, String key) {
        try {
            return Integer.parseInt(getProperty(context, key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
