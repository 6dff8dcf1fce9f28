/*
 * Handles Xiaomi push command callbacks. Registration results are logged together with each
 * command argument, and onCommandResult passes the first argument of a successful register command
 * to the application as the new token. Notification clicks are only logged with their content.
 */
package com.prirarix.whistle.push;

import android.content.Context;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = MiPushReceiver.class.getSimpleName();

    @Override
    public void onReceiveRegisterResult(final Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        String cmdArg1;
        if ("register".equals(command)) {
            LogUtils.d(TAG, "onReceiveRegisterResult: command --> " + command);
            // Result code 0 marks success, but this path only logs it and stores no token; storing
            // happens in onCommandResult.
            if (message.getResultCode() == 0L) {
                LogUtils.d(TAG, "onReceiveRegisterResult: regist success" );
            }
        }
        // Logged for every command, so a register command is logged twice.
        LogUtils.d(TAG, "onReceiveRegisterResult:  command --> " + command);
        List<String> arguments = message.getCommandArguments();
        // Each argument is logged with a running index, for example argument0 then argument1. The
        // else branch reports whether the list was null or empty.
        if (arguments != null && arguments.size() > 0) {
            int i = 0;
            for (String str : arguments) {
                LogUtils.d(TAG, "onReceiveRegisterResult: argument" + i + " --> " + str);
                i++;
            }
        } else {
            if (arguments == null) {
                cmdArg1 = "arguments == null ";
            } else {
                cmdArg1 = "arguments size 0";
            }
            LogUtils.d(TAG, "onReceiveRegisterResult: arguments --> " + cmdArg1);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Each argument is null when the list is null or too short. For example, a one-element
        // list gives cmdArg1 that element and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        LogUtils.d(TAG, "onCommandResult: cmdArg1 --> " + cmdArg1);

        // Only a successful register command updates the token, using the first argument, which is
        // null when the command carried no arguments.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // token 更新
                WhistleApplication.getInstance().updatePushToken(cmdArg1);
            }
        }
    }
    /**
     * 用来接收消息点击事件
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.d(TAG, "onNotificationMessageClicked: " + message.getContent());
    }

}
