/*
 * Every send overload funnels into send(action, data), and register, unregister and send all use
 * the LocalBroadcastManager of the application instance. Broadcasts therefore reach only receivers
 * registered through it in this process.
 */
package com.prirarix.baselib.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.prirarix.baselib.BaseApplication;

import java.io.Serializable;

/**
 * In-app broadcasts (LocalBroadcastManager). The value sent with an action is the extra "data"; a
 * Bundle's values become the broadcast's own extras.
 */
public final class BroadcastUtils {

    public static void register(BroadcastReceiver receiver, String... actions) {
        // One filter holds every given action, so a single receiver hears all of them.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(receiver, filter);
    }

    public static void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(receiver);
    }

    public static void send(String action) {
        send(action, null);
    }

    public static void send(String action, Object data) {
        Intent intent = new Intent(action);
        // Bundle must be tested first: a Bundle is also Parcelable and would otherwise be stored
        // under "data" instead of being spread into the extras.
        if (data instanceof Bundle) {
            intent.putExtras((Bundle) data);
        } else if (data instanceof Parcelable) {
            intent.putExtra("data", (Parcelable) data);
        } else if (data instanceof Serializable) {
            intent.putExtra("data", (Serializable) data);
        }
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }

    public static void sendBroadcast(String action) {
        send(action, null);
    }

    public static void sendBroadcast(String action, Object data) {
        send(action, data);
    }
}
