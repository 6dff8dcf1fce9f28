// Stand-in for the vivo push SDK's PushClient: whether this device has the vivo push service, and
// turning push on.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

/**
 * vivo push entry point. The push service is there only on vivo's Funtouch OS (system property
 * ro.vivo.os.version); turning push on makes up a registration id once per install and sends it
 * to the app's {@link OpenClientPushMessageReceiver} (declared in the manifest for {@link
 * OpenClientPushMessageReceiver#ACTION}), then reports state 0 (on).
 */
public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    private Context context;

    public static PushClient getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    public boolean isSupport() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.vivo.os.version"));
    }

    public void initialize() {
        if (getRegId() == null) {
            context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE).edit()
                    .putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public void turnOnPush(IPushActionListener listener) {
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, getRegId()));
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE).getString("reg_id", null);
    }
}
