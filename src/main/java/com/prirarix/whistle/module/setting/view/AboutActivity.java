/*
 * Shows the About screen: version, the update entry, agreement and privacy pages, version notes,
 * sharing and optional record lines. onCreate binds the views and sends most taps to onClick,
 * which dispatches on view id. Update state and logo tap counts live in AboutPresenter, which
 * reports back through the UpdateView methods here. The share entry builds a full-screen
 * SharePopupWindow inline with a blurred screenshot behind it, and onActivityResult handles the
 * result of the install request.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.StatusBarHelper;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UpdateInfo;
import com.prirarix.whistle.common.utils.AppUpdater;
import com.prirarix.whistle.common.utils.BlurUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.SharePopupWindow;
import com.prirarix.whistle.common.widget.SharePopupWindow$1;
import com.prirarix.whistle.module.setting.presenter.AboutPresenter;

public class AboutActivity extends SwipeBackActivity
		implements View.OnClickListener, UpdateView {
	private TextView titleView;
	private View topPanel;
	private View backButton;
	private TextView versionUpdateView;
	private TextView versionView;
	private View topIcon;
	private View iconCodeView;
	private View versionUpdatePanel;
	private View servicePrivacyView;
	private View serviceAgreementView;
	private View versionIntroView;
	private TextView versionUpdateLabel;
	private View newVersionIcon;
	private View shareToFriendsView;
	private TextView bureauRecordView;
	private TextView miidRecordView;
	private View supportByView;
	/**
	 * Both URLs stay empty unless onCreate finds matching string resources; the record listeners
	 * read them at click time, not when they are created.
	 */
	String miidRecordUrl = "";
	String bureauRecordUrl = "";
	private String versionName;
	private MessageToast toast;

	@Override
	public BasePresenter initPresenter() {
		// onClick casts mPresenter back to AboutPresenter, so this type and those casts must stay
		// in step.
		return new AboutPresenter<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(this).inflate(R.layout.aboutme_layout, null));
		StatusBarHelper.setLightStatusBar(this, false);
		hideIphoneTitleBar();
		getToppestView().setFitsSystemWindows(false);

		this.titleView = ((TextView) $(R.id.tv_title));
		this.versionView = ((TextView) $(R.id.version_tv));
		this.versionUpdateView = ((TextView) $(R.id.version_update));
		this.versionUpdateLabel = ((TextView) $(R.id.version_update_label));
		this.newVersionIcon = $(R.id.has_new_version);
		this.topIcon = $(R.id.top_icon);
		this.iconCodeView = $(R.id.icon_code);
		this.versionUpdatePanel = $(R.id.version_update_panel);
		this.serviceAgreementView = $(R.id.service_agreement);
		this.servicePrivacyView = $(R.id.service_privacy);
		this.versionIntroView = $(R.id.version_intro);
		this.topPanel = $(R.id.top_panel);
		this.backButton = $(R.id.iv_back);
		this.supportByView = $(R.id.tv_support_by);
		this.shareToFriendsView = $(R.id.share_to_friends);
		this.miidRecordView = ((TextView) $(R.id.tv_miid_record));
		this.bureauRecordView = ((TextView) $(R.id.tv_bureau_record));
		String titleStr;
		titleStr = getIntent().getStringExtra("title");
		// A caller may pass a "title" extra; when it is missing or empty the default about title
		// is used.
		titleStr = TextUtils.isEmpty(titleStr) ? getString(R.string.about_whistle) : titleStr;
		this.titleView.setText(titleStr);
		this.versionUpdateView.setText(R.string.version_update);
		((TextView) this.shareToFriendsView.findViewById(R.id.setting_item_tv)).setText(R.string.inviting_friends);
		((TextView) this.versionIntroView.findViewById(R.id.setting_item_tv)).setText(R.string.version_intro);
		((TextView) this.serviceAgreementView.findViewById(R.id.setting_item_tv)).setText(R.string.service_agreement);
		((TextView) this.servicePrivacyView.findViewById(R.id.setting_item_tv)).setText(R.string.service_privacy);
		String miidRecordText;
		String bureauRecordText;
		this.versionName = WhistleUtils.getTrimmedVersionName(this);
		this.versionView.setText("V" + this.versionName);
		this.topIcon.setOnClickListener(this);
		this.iconCodeView.setOnClickListener(this);
		this.versionUpdatePanel.setOnClickListener(this);
		this.serviceAgreementView.setOnClickListener(this);
		this.servicePrivacyView.setOnClickListener(this);
		this.versionIntroView.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.shareToFriendsView.setOnClickListener(this);
		// API 21 and above get a different top-panel background from older releases.
		this.topPanel.setBackgroundResource(Build.VERSION.SDK_INT >= 21 ? R.drawable.bg_about_whistle_top_panel_lollipop
				: R.drawable.bg_about_whistle_top_panel_kitkat);
		// The footer shows only when its wording resource is non-empty in this build.
		this.supportByView.setVisibility(!TextUtils.isEmpty(getString(R.string.main_footer_support_wording)) ? View.VISIBLE : View.GONE);

		// The record texts and links are optional resources that only some builds define
		miidRecordText = "";
		bureauRecordText = "";
		// getIdentifier returns 0 when no resource has that name, so a build without these strings
		// keeps the empty defaults instead of failing.
		int miidRecordResId = getResources().getIdentifier("miid_record", "string", this.application.getPackageName());
		int bureauRecordResId = getResources().getIdentifier("bureau_record", "string", this.application.getPackageName());
		if (miidRecordResId != 0) {
			miidRecordText = getResources().getString(miidRecordResId);
		}
		if (bureauRecordResId != 0) {
			bureauRecordText = getResources().getString(bureauRecordResId);
		}

		// The same two id variables are reused for the URL lookups; each follows the same
		// 0-means-missing rule.
		miidRecordResId = getResources().getIdentifier("miid_record_url", "string", this.application.getPackageName());
		bureauRecordResId = getResources().getIdentifier("bureau_record_url", "string", this.application.getPackageName());
		if (miidRecordResId != 0) {
			this.miidRecordUrl = getResources().getString(miidRecordResId);
		}
		if (bureauRecordResId != 0) {
			this.bureauRecordUrl = getResources().getString(bureauRecordResId);
		}

		if (!TextUtils.isEmpty(miidRecordText)) {
			this.miidRecordView.setText(miidRecordText);
		}
		if (!TextUtils.isEmpty(bureauRecordText)) {
			this.bureauRecordView.setText(bureauRecordText);
		}
		// A record line without a URL is still shown but is not clickable.
		if (!TextUtils.isEmpty(this.miidRecordUrl)) {
			this.miidRecordView.setOnClickListener(new AboutActivity$1(this));
		}
		if (!TextUtils.isEmpty(this.bureauRecordUrl)) {
			this.bureauRecordView.setOnClickListener(new AboutActivity$2(this));
		}
		// Visibility depends only on the text, so a URL without text is never reachable.
		this.miidRecordView.setVisibility(TextUtils.isEmpty(miidRecordText) ? View.GONE : View.VISIBLE);
		this.bureauRecordView.setVisibility(!TextUtils.isEmpty(bureauRecordText) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		AboutPresenter presenter;
		int id = view.getId();
		if (id == R.id.service_agreement) {
			WhistleUtils.openAgreementPage(this, false);
		} else if (id == R.id.service_privacy) {
			WhistleUtils.openAgreementPage(this, true);
		} else if (id == R.id.top_icon || id == R.id.icon_code) {
			// Rapid taps on the logo count up; the ninth one opens the hidden page
			presenter = (AboutPresenter) this.mPresenter;
			presenter.clickTime = System.currentTimeMillis();
			// A tap within 1000 ms of the previous one adds 1 and a slower tap resets to 0. The
			// first tap of a run leaves the count at 0, the fifth rapid tap reaches 4 and shows "5
			// more", and the tenth reaches 9.
			if (presenter.clickTime - presenter.lastClickTime < 1000L) {
				presenter.clickCount += 1;
			} else {
				presenter.clickCount = 0;
			}
			// Only exactly 9 opens the page; further rapid taps push the count past 9 and just
			// repeat the success hint.
			if (presenter.clickCount == 9) {
				((UpdateView) presenter.view).showEasterEggHint(presenter.clickCount);
				((UpdateView) presenter.view).openEggshell();
			} else if (presenter.clickCount >= 4) {
				((UpdateView) presenter.view).showEasterEggHint(presenter.clickCount);
			}
			// Updating this on every tap measures the 1000 ms window between consecutive taps, not
			// from the first tap of a run.
			presenter.lastClickTime = presenter.clickTime;
		} else if (id == R.id.version_update_panel) {
			presenter = (AboutPresenter) this.mPresenter;
			// The tap does nothing until the presenter's version check has reported a new version;
			// while a download runs, a toast is shown instead of a second update dialog.
			if (presenter.hasNewVersion) {
				if (AppUpdater.isDownloading) {
					((UpdateView) presenter.view).showDownloadingToast();
				} else {
					((UpdateView) presenter.view).startUpdate(presenter.updateInfo);
				}
			}
		} else if (id == R.id.version_intro) {
			// The notes URL is the configured base forced to end in "/", then the domain ("he"
			// when none is set), then the platform, language and version parameters; e.g. base "v"
			// and domain "x" give "v/x?platform=android&lang=…&version=…".
			String configuredUrl = this.application.cloudConfig.getApp_cfg().getVersion_url();
			String versionUrl = configuredUrl;
			if (configuredUrl == null) versionUrl = "";
			if (!versionUrl.endsWith("/")) versionUrl = versionUrl + "/";
			String domain;
			if (this.application.hasDomain())
				domain = this.application.getDomain();
			else domain = "he";
			WhistleUtils.openUrl(this, versionUrl + domain + "?platform=android&lang=" + this.application.getLanguage() + "&version=" + WhistleUtils.getAppVersionName(this));
		} else if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.share_to_friends) {
			// The popup covers the whole display; statusBarHeight is taken from the top of the
			// window's visible frame.
			SharePopupWindow popupWindow = new SharePopupWindow(this);
			Rect visibleFrame = new Rect();
			popupWindow.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
			popupWindow.statusBarHeight = visibleFrame.top;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			popupWindow.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			popupWindow.screenWidth = displayMetrics.widthPixels;
			popupWindow.screenHeight = displayMetrics.heightPixels;
			popupWindow.setWidth(popupWindow.screenWidth);
			popupWindow.setHeight(popupWindow.screenHeight);
			RelativeLayout anchorLayout = this.mainPanel;
			popupWindow.rootLayout = ((RelativeLayout) LayoutInflater.from(popupWindow.activity).inflate(R.layout.center_music_more_window, null));
			popupWindow.setContentView(popupWindow.rootLayout);
			ImageView closeButton = (ImageView) popupWindow.rootLayout.findViewById(R.id.center_music_window_close);
			RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(-2, -2);
			// Rule 3 is RelativeLayout.BELOW and rule 14 with -1 (TRUE) is CENTER_HORIZONTAL, so
			// the close button sits centered under that share item with 200 px above and below it.
			closeButtonParams.bottomMargin = 200;
			closeButtonParams.addRule(3, R.id.tv_qq);
			closeButtonParams.addRule(14, -1);
			closeButtonParams.topMargin = 200;
			closeButton.setLayoutParams(closeButtonParams);
			closeButton.setOnClickListener(new SharePopupWindow$1(popupWindow));
			// A tap on the dismiss area is handled by the popup itself, which is its own click
			// listener.
			popupWindow.rootLayout.findViewById(R.id.rl_dismiss).setOnClickListener(popupWindow);
			popupWindow.initShareItems(popupWindow.rootLayout);

			// The popup background is a blurred, downscaled screenshot, built once and reused
			Resources resources = popupWindow.activity.getResources();
			Bitmap background;
			if (popupWindow.blurredBackground != null) {
				background = popupWindow.blurredBackground;
			} else {
				long startTime = System.currentTimeMillis();
				View decorView = popupWindow.activity.getWindow().getDecorView();
				// The drawing cache must be enabled and built before getDrawingCache returns the
				// current screen contents.
				decorView.setDrawingCacheEnabled(true);
				decorView.buildDrawingCache(true);
				popupWindow.screenshot = decorView.getDrawingCache();
				// The bitmap is one eighth of the screenshot on each side, e.g. 1080x1920 becomes
				// 135x240, 64 times fewer pixels to blur; the 0.125 canvas scale fits the full
				// screenshot into it.
				popupWindow.blurredBackground = Bitmap.createBitmap((int) (popupWindow.screenshot.getWidth() / 8.0F), (int) (popupWindow.screenshot.getHeight() / 8.0F), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(popupWindow.blurredBackground);
				canvas.scale(0.125F, 0.125F);
				Paint paint = new Paint();
				// Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the downscaled pixels before
				// the blur runs.
				paint.setFlags(2);
				canvas.drawBitmap(popupWindow.screenshot, 0.0F, 0.0F, paint);
				popupWindow.blurredBackground = BlurUtils.blur(popupWindow.blurredBackground);
				LogUtils.info(SharePopupWindow.TAG, "blur time is:" + (System.currentTimeMillis() - startTime));
				background = popupWindow.blurredBackground;
			}
			popupWindow.setBackgroundDrawable(new BitmapDrawable(resources, background));
			// Being focusable and touchable outside lets a tap outside the popup or the back key
			// dismiss it.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// The popup is anchored to the bottom of the main panel's window.
			popupWindow.showAtLocation(anchorLayout, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public final void setUpdateAvailable(boolean available) {
		if (available) {
			this.versionUpdateLabel.setVisibility(View.GONE);
			this.newVersionIcon.setVisibility(View.VISIBLE);
		} else {
			this.versionUpdateLabel.setText(R.string.already_new_version);
			((ViewGroup) this.versionUpdateView.getParent()).setEnabled(false);
		}
	}

	@Override
	public final void openEggshell() {
		startActivity(new Intent(this, EggshellActivity.class));
	}

	@Override
	public final void showDownloadingToast() {
		MessageToast.showText(getString(R.string.downloading_need_wait));
	}

	@Override
	public final void startUpdate(UpdateInfo updateInfo) {
		AppUpdater.showUpdateDialog(this, updateInfo, false);
	}

	@Override
	public final void showEasterEggHint(int clickCount) {
		// The toast is created once and reused, so rapid taps replace its text rather than
		// stacking new toasts; duration 0 is the short length.
		if (this.toast == null) {
			this.toast = new MessageToast(this);
			this.toast.setDuration(0);
		}
		if (clickCount >= 9) {
			this.toast.setText(R.string.open_choose_school_succeed);
			this.toast.show();
		} else {
			// Below 9 the hint shows how many taps remain, e.g. a count of 6 shows 3.
			this.toast.setText(getString(R.string.need_more_click, new Object[]{Integer.valueOf(9 - clickCount)}));
			this.toast.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the install request is handled. On RESULT_OK the downloaded APK is installed if its
		// path is known. On any other result, a forced update sends the close_myself broadcast.
		if (requestCode == AppUpdater.REQUEST_INSTALL) {
			if (resultCode == RESULT_OK) {
				String apkPath = AppUpdater.apkPath;
				if (!TextUtils.isEmpty(apkPath)) {
					AppUpdater.installApk(this, apkPath);
					// Returning here ends handling once the install has started.
					return;
				}
			} else if (AppUpdater.forceUpdate) {
				// Any non-OK result closes the app only when the update is forced; a declined
				// optional update changes nothing.
				BroadcastUtils.send("com.prirarix.whistle.close_myself");
			}
		}
	}
}
