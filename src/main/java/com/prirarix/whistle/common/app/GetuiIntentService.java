package com.prirarix.whistle.common.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the Getui push SDK hands its events to (PushManager.registerPushIntentService);
 * the app reads Getui's client id through WhistleApplication.getClientId, so it has no work of its
 * own.
 */
public class GetuiIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
