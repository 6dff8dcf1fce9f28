package com.prirarix.baselib.util;

import com.prirarix.baselib.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers on millisecond times: formatting and parsing with a pattern, and comparing
 * calendar days and years in the default time zone.
 */
public final class TimeUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The date and time, e.g. "2026-12-16 09:30". */
    public static String formatDateTime(long time) {
        return formatTime(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * The date that the text gives in the pattern, or null when it does not parse.
     */
    public static Date parseDate(String text, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text, new ParsePosition(0));
    }

    public static boolean isSameYear(long time1, long time2) {
        return toCalendar(time1).get(Calendar.YEAR) == toCalendar(time2).get(Calendar.YEAR);
    }

    /**
     * Calendar days from the day of start to the day of end (negative when end is earlier).
     */
    public static int getDaysBetween(long start, long end) {
        Calendar from = startOfDay(start);
        Calendar to = startOfDay(end);
        // Rounding absorbs the hour that a daylight-saving change adds or takes.
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (double) DAY_MILLIS);
    }

    /**
     * Calendar days from today to the day of time: 0 today, 1 tomorrow, -1 yesterday.
     */
    public static int getDaysFromToday(long time) {
        return getDaysBetween(System.currentTimeMillis(), time);
    }

    /** The period a time bar of a list groups rows under. */
    public enum TimeSortedType {
        TODAY(R.string.notice_time_today), YESTERDAY(R.string.notice_time_yesterday), EARLIER(R.string.notice_time_earlier);

        private final int textResId;

        TimeSortedType(int textResId) {
            this.textResId = textResId;
        }

        public int getTextResId() {
            return textResId;
        }
    }

    /** The period of a time (milliseconds): today, yesterday or earlier. */
    public static TimeSortedType getSortedType(long time) {
        int days = getDaysFromToday(time);
        return days >= 0 ? TimeSortedType.TODAY : days == -1 ? TimeSortedType.YESTERDAY : TimeSortedType.EARLIER;
    }

    private static Calendar toCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = toCalendar(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
