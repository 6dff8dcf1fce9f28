package com.prirarix.whistle.push;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.d.e;
import com.prirarix.baselib.util.LogUtils;

/**
 * Each override runs the base handling first and then logs one field of the message. Nothing is
 * stored or forwarded.
 */
public class OppoAppPushService extends AppPushService {

    private final String TAG = OppoAppPushService.class.getSimpleName();

    @Override
    public final void a(Context context, com.heytap.mcssdk.d.a_2 message) {
        // Calling super first keeps the SDK's own processing the same as in the base class.
        super.a(context, message);
        LogUtils.i(TAG, "普通应用消息 processMessage :  " + message.a);
    }

    @Override
    public final void a(Context context, com.heytap.mcssdk.d.b message) {
        super.a(context, message);

        LogUtils.i(TAG, "命令消息 processMessage :  " + message.d);
    }

    @Override
    public final void a(Context context, e message) {
        super.a(context, message);

        LogUtils.i(TAG, "透传消息 processMessage :  " + message.b);
    }

}
