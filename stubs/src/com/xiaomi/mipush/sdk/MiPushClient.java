// Stand-in for the Xiaomi MiPush SDK's MiPushClient: registration with the push service.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

/**
 * Registers this app for push. The stand-in has no push server: it makes up a registration id
 * once per install (kept in its own preferences) and answers the "register" command at once, to
 * the app's {@link PushMessageReceiver} (declared in the manifest for {@link
 * PushMessageReceiver#ACTION}).
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE).getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE).edit().putString("reg_id", regId).apply();
        }
        MiPushCommandMessage message = new MiPushCommandMessage("register", 0L, Collections.singletonList(regId));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
    }
}
