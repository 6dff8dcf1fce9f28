package com.prirarix.baselib.util;

/**
 * Hands an action and its value to whoever in the app listens for it (an in-app broadcast of
 * the action, with the value as the extra "data"; see {@link BroadcastUtils}).
 */
public final class ActionDispatcher {

    private ActionDispatcher() {
    }

    public static void dispatch(String action, Object data) {
        BroadcastUtils.send(action, data);
    }
}
