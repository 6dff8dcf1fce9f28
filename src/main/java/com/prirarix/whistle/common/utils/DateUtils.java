package com.prirarix.whistle.common.utils;

import com.prirarix.baselib.util.TimeUtils;

/**
 * Short times for lists: "HH:mm" today, "MM-dd HH:mm" earlier this year, else the full date.
 */
public final class DateUtils {

    /** The time (milliseconds) as a list shows it, e.g. "09:30", "03-12 09:30", "2023-12-01 09:30". */
    public static String formatTime(long time) {
        if (TimeUtils.getDaysFromToday(time) == 0) {
            return TimeUtils.formatTime(time, "HH:mm");
        }
        return TimeUtils.formatTime(time, TimeUtils.isSameYear(time, System.currentTimeMillis())
                ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }
}
