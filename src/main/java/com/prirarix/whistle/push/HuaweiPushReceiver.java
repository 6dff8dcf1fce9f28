/*
 * Receives Huawei push callbacks. State changes and pass-through messages are only logged, and a
 * new token from onToken is handed to the application's updatePushToken. Events get no handling.
 */
package com.prirarix.whistle.push;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.huawei.hms.support.api.push.PushReceiver;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.app.WhistleApplication;

public class HuaweiPushReceiver extends PushReceiver {
    private static final String TAG = HuaweiPushReceiver.class.getSimpleName();

    //推送服务状态变化回调方法
    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtils.d(TAG, "Push Connection Status is:" +  pushState);

    }
    //透传消息的回调方法
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // A null msg throws here and is caught below, so neither the length nor the decoded
            // content is logged in that case.
            LogUtils.d(TAG, "Receive a push pass message with the message:" + msg.length);
            String content = new String(msg, "UTF-8");
            LogUtils.d(TAG, "Receive a push pass message with the message:" +  content);
        } catch (Exception e) {
            e.printStackTrace();
        }
       // Returns false on every path, including after a caught exception.
       return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
       // extras must be non-null, because a null Bundle throws here before the token reaches
       // updatePushToken.
       String belongId = extras.getString("belongId");
        LogUtils.d(TAG, "belongId:" + belongId);
       LogUtils.d(TAG, "Token:" + token);
        LogUtils.d("x11", "HuaweiPushReceiver token" + SystemClock.elapsedRealtime());
        WhistleApplication.getInstance().updatePushToken(token);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {

    }
}
