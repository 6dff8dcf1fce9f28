package com.prirarix.baselib.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Registration with the app's event bus (EventBus's default instance, the same as MessageBus).
 */
public final class EventBusUtils {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
