package com.prirarix.baselib.util;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: EventBus's default instance, where EventBusUtils subscribers listen.
 */
public final class MessageBus {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
