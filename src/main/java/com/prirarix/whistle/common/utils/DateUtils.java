package com.prirarix.whistle.common.utils;

import com.prirarix.baselib.util.TimeUtils;

/**
 * Short times for lists: "HH:mm" today, "MM-dd HH:mm" earlier this year, else the full date.
 */
public final class DateUtils {
    private static String lastDay = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");

    /** Whether the day has changed since the last time this said so (or since the app started). */
    public static synchronized boolean isDateChanged() {
        String today = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
        boolean changed = !today.equals(lastDay);
        lastDay = today;
        return changed;
    }

    /** The time (milliseconds) as a list shows it, e.g. "09:30", "03-12 09:30", "2023-12-01 09:30". */
    public static String formatTime(long time) {
        if (TimeUtils.getDaysFromToday(time) == 0) {
            return TimeUtils.formatTime(time, "HH:mm");
        }
        return TimeUtils.formatTime(time, TimeUtils.isSameYear(time, System.currentTimeMillis())
                ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }
}
