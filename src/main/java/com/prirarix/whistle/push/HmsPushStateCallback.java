package com.prirarix.whistle.push;

import com.prirarix.whistle.common.utils.LogUtils;

/**
 * Only logs the push-state result under PushSdkInitializer's tag.
 */
final class HmsPushStateCallback implements com.huawei.android.hms.agent.a.a.a_2 {
	@Override
	public void a(int rst) {
		LogUtils.d(PushSdkInitializer.TAG, "HMSAgent getPushState callback --> " + rst);
	}
}
