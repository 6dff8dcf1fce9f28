/*
 * Builds the settings screen: onCreate binds four switch rows to stored preferences and wires the
 * language row and the logout button, and onResume refreshes what can change while the screen is
 * away. The sound, vibrate and earphone switches read and write through the app's
 * IMSettingManager, while the home recommendation switch keeps an int in PreferenceUtils and
 * broadcasts each change. onCreate must run before onResume because it fills the two notification
 * views that onResume uses. Logout first uploads statistics, then logs out, and only on success
 * sends the user to LoginActivity and exits the app.
 */
package com.prirarix.whistle.module.setting.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.LanguageUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.StatisticClient;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.manager.LoginStateListener;
import com.prirarix.whistle.common.utils.AppUtils;
import com.prirarix.whistle.common.utils.NotificationUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.setting.language.LanguageModel;

import java.util.List;

/**
 * 应用设置.
 */

public class SettingActivity extends SwipeBackActivity {
	public static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Taken from whistleApp in onCreate; each switch below writes to it as soon as it changes,
	 * with no separate save step.
	 */
	IMSettingManager 		settingManager;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// A missing or empty "title" extra falls back to the menu_settings string.
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.menu_settings);
		}
		setIphoneTitle(title);
		settingManager = whistleApp.imSettingManager;
		
		View view = this.findViewById(R.id.setting_voice);
		((TextView) view.findViewById(R.id.setting_item_tv)).setText(R.string.setting_sound_remind);
		((TextView)view.findViewById(R.id.desc)).setText(R.string.hint_setting_voice);
		AnanSettingSwitch toggle = (AnanSettingSwitch) view.findViewById(R.id.setting_item_switch);
		// Each switch is checked from its stored value before its listener is assigned.
		toggle.setChecked(settingManager.isSoundEnabled());
		toggle.onSettingChangeListener = new AnanSettingSwitch.OnSettingChangeListener() {
			@Override
			public void onChanged(AnanSettingSwitch view, boolean state) {
				settingManager.setSoundEnabled(state);
			}
		};
		
		view = this.findViewById(R.id.setting_vibrate);
		((TextView) view.findViewById(R.id.setting_item_tv)).setText(R.string.setting_vibrate_remind);
		((TextView)view.findViewById(R.id.desc)).setText(R.string.hint_setting_vibrate);
		toggle = (AnanSettingSwitch) view.findViewById(R.id.setting_item_switch);
		toggle.setChecked(settingManager.isVibrateEnabled());
		toggle.onSettingChangeListener = new AnanSettingSwitch.OnSettingChangeListener() {
			@Override
			public void onChanged(AnanSettingSwitch view, boolean state) {
				settingManager.setVibrateEnabled(state);
			}
		};
		
		View chatView = this.findViewById(R.id.setting_chat);
		((TextView) chatView.findViewById(R.id.setting_item_tv)).setText(R.string.head_phone_model);
		((TextView)chatView.findViewById(R.id.desc)).setText(R.string.hint_setting_play_voice_msg);
		toggle = (AnanSettingSwitch) chatView.findViewById(R.id.setting_item_switch);
		toggle.setChecked(settingManager.isEarphoneMode());
		toggle.onSettingChangeListener = new AnanSettingSwitch.OnSettingChangeListener() {
			@Override
			public void onChanged(AnanSettingSwitch view, boolean state) {
				settingManager.setEarphoneMode(state);
			}
		};

		View recommendView =  findViewById(R.id.setting_main_recommend);
		((TextView) recommendView.findViewById(R.id.setting_item_tv)).setText(R.string.setting_recommend_app);
		((TextView) recommendView.findViewById(R.id.desc)).setText(R.string.tips_setting_home_sub_app);
		toggle = (AnanSettingSwitch) recommendView.findViewById(R.id.setting_item_switch);
		// 110 is the default, so the switch shows as on when nothing has been stored yet.
		int recommendState = PreferenceUtils.getInt("SP_KEY_MAIN_RECOMMEND_STATE", 110);
		// 110 和 111 均表示首页推荐已开启
		toggle.setChecked(recommendState == 110 || recommendState == 111);
		toggle.onSettingChangeListener = new AnanSettingSwitch.OnSettingChangeListener() {
			@Override
			public void onChanged(AnanSettingSwitch view, boolean state) {
				// Only 110 (on) and 112 (off, the home page's "never show") are written here; the
				// home page hears of the change. 111 is read as on but never written by this screen.
				PreferenceUtils.putInt("SP_KEY_MAIN_RECOMMEND_STATE", state ? 110 : 112);
				BroadcastUtils.send("com.prirarix.whistle.action_receive_recommend_app_setting_change");
			}
		};

		View languagePanel = findViewById(R.id.language_panel);
		// The panel and its divider use the same test, so both show or both hide together.
		languagePanel.setVisibility(whistleApp.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
		(findViewById(R.id.language_divider)).setVisibility(whistleApp.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
		languagePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingActivity.this, LanguageSetActivity.class));
			}
		});
		TextView language = (TextView) findViewById(R.id.language);
		List<String> languages = LanguageModel.getLanguages(this);
		// init is called before getLanguageIndex is read; the index must fall inside the list from
		// LanguageModel, or get throws.
		LanguageUtils.init(this);
		language.setText(languages.get(LanguageUtils.getLanguageIndex()));

		TextView quit = (TextView) findViewById(R.id.setting_app_quit);
		quit.setText(R.string.app_quit_login);
		quit.setOnClickListener(logoutClickListener);
		flagNoticeView = (TextView) findViewById(R.id.flag_notice_open);
		noticeSettingView = findViewById(R.id.notice_setting);
	}

	/**
	 * Both are filled in onCreate and used in onResume, which Android always calls after onCreate.
	 */
	private TextView flagNoticeView;
	private View noticeSettingView;
	private View.OnClickListener logoutClickListener = new ContinuousClickListener() {
		@Override
		public void onContinuousClick(View view) {

			// The whole logout flow runs only when checkLogin returns true.
			if (WhistleUtils.checkLogin(SettingActivity.this, true)) {
				StatisticsUtils.onEvent(
						SettingActivity.this, "063", StatisticsUtils
								.getEventExtra());

				// The dialog stays up across the upload and the logout and is dismissed on either
				// logout outcome.
				final Dialog loadingDialog = WhistleUtils.showLoadingDialog(SettingActivity.this, "", false);
				loadingDialog.show();

				StatisticClient.getInstance().upload(new ResponseCallback() {
					@Override
					public void onResponse(HttpResponse2 response) {
						// Logout starts inside onResponse, so it waits for the statistics upload
						// to answer; the response itself is not inspected.
						whistleApp.logout(SettingActivity.this, new LoginStateListener() {
							@Override
							public void onSuccess() {
								// 登录到登录界面.
								Intent intent = new Intent(
										whistleApp, LoginActivity.class);
								// NEW_TASK with CLEAR_TOP makes LoginActivity the top screen,
								// clearing any activities above an existing instance, before
								// exitApp runs.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								whistleApp.exitApp();
								if(loadingDialog != null) {
									loadingDialog.dismiss();
								}
							}

							@Override
							public void onFailure() {
								if(loadingDialog != null) {
									loadingDialog.dismiss();
								}
							}
						});
					}
				});
			}
		}
	};

	@Override
	protected View createLeftView() {
		return super.generateDefaultLeftView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With set_flag 1 the open/closed label is hidden and a tap opens NoticeSettingActivity;
		// any other value shows the label and a tap opens the system detail page for this package.
		if (1 == whistleApp.cloudConfig.getSet_flag()) {
			flagNoticeView.setVisibility(View.INVISIBLE);
		} else {
			flagNoticeView.setVisibility(View.VISIBLE);
		}

		// Below API 19 the label text is not set here, so it keeps whatever text the layout gives
		// it.
		if (Build.VERSION.SDK_INT >= 19) {
			boolean isOpen = NotificationUtils.isNotificationEnabled(this);
			if (isOpen) {
				flagNoticeView.setText(getString(R.string.setting_already_open));
			} else {
				flagNoticeView.setText(getString(R.string.setting_already_closed));
			}
		}

		// The listener is set again on each resume, and it reads set_flag at tap time, so it
		// follows the current cloud config.
		noticeSettingView.setOnClickListener(new ContinuousClickListener(500) {
			@Override
			public void onContinuousClick(View v) {
				if (1 == whistleApp.cloudConfig.getSet_flag()) {
					startActivity(new Intent(SettingActivity.this, NoticeSettingActivity.class));
				}else {
					AppUtils.openAppDetailSettings(SettingActivity.this, whistleApp.getPackageName());
				}
			}
		});
		// This is repeated here so a language picked in LanguageSetActivity shows when the
		// user returns.
		TextView language = (TextView) findViewById(R.id.language);
		List<String> languages = LanguageModel.getLanguages(this);
		LanguageUtils.init(this);
		language.setText(languages.get(LanguageUtils.getLanguageIndex()));
	}
}
