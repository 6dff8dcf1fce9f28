// Stand-in for the Umeng analytics SDK's MobclickAgent: records the calls instead of reporting them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Analytics calls. Each call is recorded in {@link #CALLS} as "name:argument", e.g.
 * "onEvent:001 {type=student}".
 */
public class MobclickAgent {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        CALLS.add("onResume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        CALLS.add("onPause:" + context.getClass().getSimpleName());
    }

    public static void updateOnlineConfig(Context context) {
        CALLS.add("updateOnlineConfig");
    }

    public static void onPageStart(String page) {
        CALLS.add("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        CALLS.add("onPageEnd:" + page);
    }

    public static void onKillProcess(Context context) {
        CALLS.add("onKillProcess");
    }

    public static void onEvent(Context context, String eventId) {
        CALLS.add("onEvent:" + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        CALLS.add("onEvent:" + eventId + " " + params);
    }
}
