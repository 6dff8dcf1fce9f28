package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.Context;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics: each event has a numeric id ("001" sign-in, ...) and optional params, and goes
 * to the analytics service.
 */
public final class StatisticsUtils {

    private StatisticsUtils() {
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    /** An event that records on which screen it happened. */
    public static void recordEvent(Context context, String eventId, String pageName) {
        Map<String, String> params = newParams();
        params.put("page", pageName);
        onEvent(context, eventId, params);
    }

    /** Params naming what the event was about, such as an app's name. */
    public static Map<String, String> buildParams(String name) {
        Map<String, String> params = newParams();
        params.put("name", name);
        return params;
    }

    public static Map<String, String> newParams() {
        return new HashMap<>();
    }

    /** Params carrying the time of the event. */
    public static Map<String, String> getEventTime() {
        Map<String, String> params = newParams();
        params.put("time", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /** Params carrying the time and the school of the event. */
    public static Map<String, String> getEventExtra() {
        Map<String, String> params = getEventTime();
        String domain = WhistleApplication.getInstance().getDomain();
        if (domain != null) {
            params.put("domain", domain);
        }
        return params;
    }

    /** The name of the screen in front. */
    public static String getPageName() {
        Activity top = WhistleApplication.getInstance().topActivity;
        return top == null ? "" : top.getClass().getSimpleName();
    }
}
