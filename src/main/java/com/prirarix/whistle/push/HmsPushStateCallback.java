/*
 * Receives the push-state result requested from the Huawei agent and only logs the integer result
 * under the initializer's tag.
 */
package com.prirarix.whistle.push;

import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.prirarix.whistle.common.utils.LogUtils;

final class HmsPushStateCallback implements GetPushStateHandler {
	@Override
	public void onResult(int rst) {
		LogUtils.d(PushSdkInitializer.TAG, "HMSAgent getPushState callback --> " + rst);
	}
}
