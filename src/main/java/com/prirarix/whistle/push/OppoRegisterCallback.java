/*
 * Receives the OPPO registration result and, when it succeeds, stores the registration id as the
 * app's push token through the application instance.
 */
package com.prirarix.whistle.push;

import com.heytap.mcssdk.callback.PushCallback;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.app.WhistleApplication;

public class OppoRegisterCallback implements PushCallback {

	private static final String TAG = OppoRegisterCallback.class.getSimpleName();

	/**
	 * Declared final, so subclasses cannot replace this registration handling.
	 */
	@Override
	public final void onRegister(int responseCode, String registerId) {
		LogUtils.d(TAG, " onRegister  responseCode : " + responseCode);
		// Only code 0 stores the id. Any other code is only logged.
		if (responseCode == 0) {
			LogUtils.d(TAG, " onRegister  onReceiveRegId  : " + registerId);
			// token 更新
			WhistleApplication.getInstance().updatePushToken(registerId);
		}
	}

}
