/*
 * Chooses one vendor push channel for the device and starts it, then also starts the Getui SDK.
 * initPush tests MIUI, a Huawei check, vivo support and OPPO support in that order, so only the
 * first match is registered. The detected ROM type is cached in a static field that connectHuawei
 * reuses, or fills if initPush has not run, before it connects HMS from an Activity and requests a
 * token. Tokens arrive later through the vendor receivers and callbacks, which pass them to the
 * application.
 */
package com.prirarix.whistle.push;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.igexin.sdk.PushManager;
import com.prirarix.whistle.common.app.GetuiIntentService;
import com.prirarix.whistle.common.app.GetuiPushService;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.OSUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushSdkInitializer {

	private PushSdkInitializer() {
	}

	/**
	 * Cached ROM type name, shared by initPush, connectHuawei and the token callback.
	 */
	private static String romType;

	static final String TAG = PushSdkInitializer.class.getSimpleName();

	/**
	 * 初始化推送SDK
	 */
	public static void initPush(final Application application) {
		// 判断Rom类型 小米Rom 小米push
		romType = OSUtils.getRomType(application);
		// 小米push 推送
		if (OSUtils.ROM_TYPE.MIUI.getName().equals(romType)) {
			MiPushClient.registerPush(application, "", "");
			LogUtils.d(TAG, "Mi push init ");
		} else if (OSUtils.isHuaweiIdUpdateRequired(application)) { 
			HMSAgent.init(application);
			LogUtils.d(TAG, "Hua wei push init ");
		} else if (PushClient.getInstance(application).isSupport()) {
			PushClient.getInstance(application).initialize();
			// turnOnPush reports through this listener. State 0 counts as success and reads the
			// reg id at that moment, while any other value is logged as an error code.
			PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
				@Override
				public void onStateChanged(int state) {
					switch (state) {
					case 0:
						String regId = PushClient.getInstance(application)
								.getRegId();
						WhistleApplication.getInstance().updatePushToken(regId);
						LogUtils.d(TAG, "VIVO push open success & regId :  " + regId);
						break;
					default:
						LogUtils.d(TAG, "VIVO push open filed err code : " + state);
					}
				}
			});
		} else if (com.heytap.mcssdk.PushManager.isSupportPush(application)) {
			// 上报注册事件并启动OPPO推送注册
			com.heytap.mcssdk.PushManager.getInstance().register(application, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET",
					new OppoRegisterCallback()); // 回调接口
		}
		// GetuiSdk 推送
		PushManager.getInstance().initialize(application, GetuiPushService.class);
		// Getui is initialised on every device whichever vendor branch matched, with
		// GetuiIntentService registered as its intent service.
		PushManager.getInstance().registerPushIntentService(application, GetuiIntentService.class);
	}

	/**
	 * 华为的push需要在Activity中调用connect，然后getToken
	 */
	public static void connectHuawei(final Activity activity) {
		// Fills the cached ROM type when initPush has not set it, so this method can also be
		// called first.
		if (TextUtils.isEmpty(romType)) {
			romType = OSUtils.getRomType(activity);
		}
		if (OSUtils.ROM_TYPE.EMUI.getName().equals(romType)) {
			// connect and getToken are issued back to back. The connect result is only logged, and
			// getToken does not wait for it.
			HMSAgent.connect(activity, new ConnectHandler() {
				@Override
				public void onConnect(int rst) {
					LogUtils.d(TAG, "HMSAgent onConnect call back --> " + rst);
				}
			});
			GetTokenHandler b = new GetTokenHandler() {
				@Override
				public void onResult(int rst) {
					LogUtils.d(TAG, "HMSAgent getToken call back state ---> " + rst);
					// Whatever the token result code, the push state is then queried, and its
					// result goes to HmsPushStateCallback, which logs it.
					if (TextUtils.isEmpty(romType)) {
						romType = OSUtils.getRomType(activity);
					}
					if (OSUtils.ROM_TYPE.EMUI.getName().equals(romType)) {
						HmsPushStateCallback hmsPushStateCallback = new HmsPushStateCallback();
						HMSAgent.Push.getPushState(hmsPushStateCallback);
					}
				}
			};
			HMSAgent.Push.getToken(b);
		}
	}
}
