/*
 * Receives vivo push callbacks. A new registration id is stored as the app's push token, and
 * notification clicks are ignored.
 */
package com.prirarix.whistle.push;

import android.content.Context;

import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = VivoPushMessageReceiver.class.getSimpleName();
    @Override
    public void onReceiveRegId(Context context, String regId) {

        // The token can also be set from the turnOnPush success branch in PushSdkInitializer.
        LogUtils.d(TAG, " onReceiveRegId  : " + regId);
        // token 更新
        WhistleApplication.getInstance().updatePushToken(regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }
}
