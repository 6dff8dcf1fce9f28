// Stand-in for the OPPO (heytap mcssdk) push SDK's PushManager: whether this device has the OPPO
// push service, and registration with it.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

/**
 * OPPO push entry point. The push service is there only on OPPO's ColorOS (system property
 * ro.build.version.opporom); registering makes up a registration id once per install and reports
 * it at once with code 0.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static boolean isSupportPush(Context context) {
        return !TextUtils.isEmpty(SystemProperties.get("ro.build.version.opporom"));
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        String regId = context.getSharedPreferences("oppo_push_stand_in", Context.MODE_PRIVATE).getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("oppo_push_stand_in", Context.MODE_PRIVATE).edit().putString("reg_id", regId).apply();
        }
        callback.onRegister(0, regId);
    }
}
