package com.prirarix.whistle.common.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's own service that the Getui push SDK runs its push connection in
 * (PushManager.initialize); it has no work of its own.
 */
public class GetuiPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
