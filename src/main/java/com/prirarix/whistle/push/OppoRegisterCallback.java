package com.prirarix.whistle.push;

import com.prirarix.baselib.util.LogUtils;
import com.prirarix.whistle.common.app.WhistleApplication;

public class OppoRegisterCallback implements com.heytap.mcssdk.c.b {

	private static final String TAG = OppoRegisterCallback.class.getSimpleName();

	@Override
	public final void a(int responseCode, String registerId) {
		LogUtils.d(TAG, " onRegister  responseCode : " + responseCode);
		// Only code 0 stores the id. Any other code, including the -2 PushSdkInitializer sends on
		// failure, is only logged.
		if (responseCode == 0) {
			LogUtils.d(TAG, " onRegister  onReceiveRegId  : " + registerId);
			// token 更新
			WhistleApplication.getInstance().updatePushToken(registerId);
		}
	}

}
