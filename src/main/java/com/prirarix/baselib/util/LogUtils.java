/*
 * Each of the four logging methods writes to logcat at its own level, then passes a one-letter
 * level to keep, which appends a timestamped line to a bounded deque. getRecentLog joins that
 * deque. Both keep and getRecentLog lock on the class, so lines logged from several threads do not
 * corrupt the deque.
 */
package com.prirarix.baselib.util;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * Logcat logging that also keeps the last lines in memory, so a crash report can include them.
 */
public class LogUtils {

    /**
     * The capacity of recent: once it is full, each new line pushes out the oldest.
     */
    private static final int MAX_RECENT = 200;

    private static final ArrayDeque<String> recent = new ArrayDeque<>();

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
        keep("I", tag, msg);
    }

    public static void log(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        // The stack trace is stored with the message, so one kept entry can span many text lines.
        keep("E", tag, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void print(String tag, String msg) {
        Log.w(tag, msg);
        keep("W", tag, msg);
    }

    /**
     * The kept lines, oldest first, one per line.
     */
    public static synchronized String getRecentLog() {
        StringBuilder builder = new StringBuilder();
        for (String line : recent) {
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    private static synchronized void keep(String level, String tag, String msg) {
        if (recent.size() >= MAX_RECENT) {
            recent.removeFirst();
        }
        // Lines take the form "<millis> I/tag: msg".
        recent.addLast(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
    }
}
