/*
 * Extends the OPPO SDK app push service. Each of the three message kinds (app, command and
 * pass-through) is first handled by the superclass and then logged with its content.
 */
package com.prirarix.whistle.push;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.prirarix.whistle.common.utils.LogUtils;

public class OppoAppPushService extends AppPushService {

    private final String TAG = OppoAppPushService.class.getSimpleName();

    @Override
    public final void processMessage(Context context, AppMessage message) {
        // The superclass runs first, so the log line is written only after it returns normally.
        super.processMessage(context, message);
        LogUtils.i(TAG, "普通应用消息 processMessage :  " + message.getContent());
    }

    @Override
    public final void processMessage(Context context, CommandMessage message) {
        super.processMessage(context, message);

        LogUtils.i(TAG, "命令消息 processMessage :  " + message.getContent());
    }

    @Override
    public final void processMessage(Context context, SptDataMessage message) {
        super.processMessage(context, message);

        LogUtils.i(TAG, "透传消息 processMessage :  " + message.getContent());
    }

}
