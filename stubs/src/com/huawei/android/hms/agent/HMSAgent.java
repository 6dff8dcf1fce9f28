// Stand-in for Huawei's HMS Agent (HMSAgent): connection to HMS and the push token.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

/**
 * HMS entry point. The stand-in has no HMS: connecting always succeeds (0), and a token asked for
 * is made up once per install and sent to the app's {@link PushReceiver} (declared in the
 * manifest for {@link PushReceiver#ACTION_TOKEN}), as HMS would.
 */
public final class HMSAgent {
    static Context context;

    private HMSAgent() {
    }

    public static void init(Application application) {
        context = application;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        context = activity.getApplicationContext();
        handler.onConnect(0);
    }

    /** The push part of the agent. */
    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            String token = context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE).getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE).edit().putString("token", token).apply();
            }
            context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(context.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
            handler.onResult(0);
        }

        public static void getPushState(GetPushStateHandler handler) {
            handler.onResult(0);
        }
    }
}
