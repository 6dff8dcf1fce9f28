package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification state of the app.
 */
public final class NotificationUtils {
    private NotificationUtils() {
    }

    /** Whether the user allows this app's notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
