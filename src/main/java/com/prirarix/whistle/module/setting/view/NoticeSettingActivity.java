/*
 * Manages binding the user to a WeChat service account for notifications. On open it loads the
 * account's QR code, name, bound flag and code-display flag, then switches between the bound and
 * unbound panels. Requesting an auth code sends the previously stored code, shows the returned
 * code in six boxes and starts a countdown of the returned number of seconds. The countdown drives
 * a progress bar and coloured text, and when it finishes it requests a new code, so codes keep
 * renewing until onDestroy cancels the timer. The screen also unbinds after confirmation, copies
 * the code, saves the QR image to the gallery and opens the system notification settings, whose
 * on/off state is refreshed on each resume.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AuthCodeBean;
import com.prirarix.whistle.common.entity.WxServiceBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.AppUtils;
import com.prirarix.whistle.common.utils.CountDownHelper;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.ImageStorageUtils;
import com.prirarix.whistle.common.utils.NotificationUtils;
import com.prirarix.whistle.common.utils.ScreenUtils;
import com.prirarix.whistle.common.utils.SimpleCallback;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * 功能：微信通知服务号绑定页面
 */

public class NoticeSettingActivity extends SwipeBackActivity<SwipeBackCallback, SwipeBackPresenter<SwipeBackCallback>> {
    View codeProgressPanel;
    View successPanel;
    View successHidePanel;
    View getAuthCodeButton;
    ProgressBar authCodeProgressBar;
    CountDownHelper countDownTimer;
    TextView countDownText;
    TextView step2Text;
    private TextView step1Text;
    private TextView unbindTipsText;
    private TextView noticeStatusText;
    private ImageView qrcodeImage;
    private View unbindButton;
    /**
     * One box per code character; only the first six characters of a code are ever shown.
     */
    TextView[] authCodeViews = new TextView[6];
    String authCode;
    /**
     * Code lifetime in seconds from the server; remainingSeconds starts from it and drops by one
     * on each countdown tick.
     */
    int authCodeTimeout;
    int remainingSeconds;
    String serviceName;
    String qrcodeUrl;
    private View noticeSettingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.hint_notice_setting_title);
        setContentView(R.layout.activity_notice_setting_layout);

        LinearLayout container = $(R.id.auth_code_container);
        // Boxes are inflated without a parent, so each one gets explicit 40dp-square layout params
        // with 7dp side margins.
        for (int i = 0; i < authCodeViews.length; i++){
            authCodeViews[i] = (TextView) LayoutInflater.from(this).inflate(R.layout.item_wx_service_auth_code_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(this, 40.0F), ScreenUtils.dpToPx(this, 40.0F));
            params.setMargins(ScreenUtils.dpToPx(this, 7.0F), 0, ScreenUtils.dpToPx(this, 7.0F), 0);
            authCodeViews[i].setLayoutParams(params);
            container.addView(authCodeViews[i]);
        }
        authCodeProgressBar = $(R.id.auth_code_progressbar);
        countDownText = $(R.id.count_down_text);
        codeProgressPanel = $(R.id.code_progress_panel);
        qrcodeImage = $(R.id.wx_service_qrcode);
        step1Text = $(R.id.tv_step1);
        step2Text = $(R.id.tv_step2);
        unbindTipsText = $(R.id.unbind_tips);
        successPanel = $(R.id.success_panel);
        successHidePanel = $(R.id.success_hide_panel);
        noticeStatusText = $(R.id.flag_notice_open);
        unbindButton = $(R.id.btn_unbind);
        getAuthCodeButton = $(R.id.btn_get_auth_code);
        noticeSettingItem = $(R.id.notice_setting);

        //解绑
        unbindButton.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // Unbinding requires a logged-in user and a confirmed dialog; the dialog text
                // names the service loaded by showWxService.
                if (WhistleUtils.checkLogin(NoticeSettingActivity.this, true)) {
                    WhistleUtils.showConfirmDialog(NoticeSettingActivity.this, "提示", getString(R.string.core_wonot_receive_msg_from_any_more, serviceName), "确定", "取消", false, new SimpleCallback(){
                        @Override
                        public void onResult(Object obj) {
                            unbindWxService(NoticeSettingActivity.this);
                        }
                    }, null, 0);
                }

            }
        });

        //前往开启通知
        noticeSettingItem.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                AppUtils.openAppDetailSettings(NoticeSettingActivity.this, application.getPackageName());
            }
        });
        //复制验证码
        $(R.id.btn_copy_auth_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // authCode is set from preferences when a code is requested and replaced by the
                // trimmed server code when the countdown starts.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, authCode));
                showToast("复制成功！");
            }
        });

        //保存图片到本地
        $(R.id.btn_save_qr_image).setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // Saving is possible only after showWxService has set qrcodeUrl. An empty file
                // path from the callback counts as failure; otherwise the file is added to the
                // gallery with the current time.
                if (!TextUtils.isEmpty(qrcodeUrl)){
                    FileUtils.saveImage(qrcodeUrl, NoticeSettingActivity.this, new SimpleCallback() {
                        @Override
                        public void onResult(Object obj) {
                            String filepath = (String) obj;
                            if (!TextUtils.isEmpty(filepath)){
                                ImageStorageUtils.insertImage(NoticeSettingActivity.this, filepath, System.currentTimeMillis());
                                showToast(getString(R.string.successfully_save) + "！");
                            } else {
                                showToast("保存失败！");
                            }
                        }
                    });
                }
            }
        });
        //获取验证码
        getAuthCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuthCode(NoticeSettingActivity.this);
            }
        });

        // The first load passes false for showProgress; retrying from the loading view passes
        // true.
        loadWxServiceInfo(false);

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                loadWxServiceInfo(true);
            }

            @Override
            public void onClick(View v) {

            }
        });
    }

    final void loadWxServiceInfo(boolean showProgress){
        // actLoadingView and the showProgress flag go to HttpCallback. The super calls come after
        // the UI update so the callback's own success or failure handling still runs.
        ApiClient.getInstance().getQRCode(new HttpCallback<DataObject<WxServiceBean>>(actLoadingView, showProgress) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<WxServiceBean>> response) {
                // A response without data leaves the screen as it was.
                if (response.data != null) {
                    showWxService(NoticeSettingActivity.this, response.data.getData());
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(HttpResponse2<DataObject<WxServiceBean>> response) {
                super.onFailure(response);
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onResume() {
        super.onResume();
        // Reading the state on every resume means that returning from the system settings shows
        // the current notification status.
        noticeStatusText.setText(NotificationUtils.isNotificationEnabled(this) ? getString(R.string.setting_already_open) : getString(R.string.setting_already_closed));
    }

    //显示微信服务号
    private static void showWxService(final NoticeSettingActivity activity, WxServiceBean serviceBean) {
        ImageLoaderUtils.displayImage(activity.qrcodeImage, serviceBean.getQrcode());
        activity.serviceName = serviceBean.getName();
        activity.qrcodeUrl = serviceBean.getQrcode();
        // The step and unbind texts are filled only when the name is non-empty; otherwise the
        // layout's own texts stay.
        if (!TextUtils.isEmpty(activity.serviceName)) {
            activity.step1Text.setText(activity.getResources().getString(R.string.hint_setting_bind_wx_service_step1, activity.serviceName));
            activity.step2Text.setText(activity.getResources().getString(R.string.hint_setting_bind_wx_service_step2, activity.serviceName));
            activity.unbindTipsText.setText(activity.getResources().getString(R.string.hint_setting_message_unbind_tips, activity.serviceName));
        }
        // Binding state sets the panels and a first button visibility, but the code-display check
        // below overrides the button. For example, bound with code display on ends with the button
        // visible.
        if (serviceBean.hasBind()){ //已经绑定，显示绑定成功视图
            activity.successHidePanel.setVisibility(View.GONE);
            activity.successPanel.setVisibility(View.VISIBLE);
            activity.getAuthCodeButton.setVisibility(View.GONE);
        }else { //未绑定状态，显示待绑定视图
            activity.successHidePanel.setVisibility(View.VISIBLE);
            activity.successPanel.setVisibility(View.GONE);
            activity.getAuthCodeButton.setVisibility(View.VISIBLE);
        }

        if (serviceBean.isCode_display()) {
            activity.getAuthCodeButton.setVisibility(View.VISIBLE);
        } else {
            activity.getAuthCodeButton.setVisibility(View.GONE);
            // When codes are hidden, step two shows an alternative text in place of the name-based
            // one.
            activity.step2Text.setText(R.string.hint_setting_bind_wx_service_step2_1);
        }
    }

    //请求验证码
    private static void requestAuthCode(final NoticeSettingActivity activity) {
        if (WhistleUtils.checkLogin(activity, true)) {
            // The last code saved under this key, or an empty string if none is saved, is sent
            // with the request for a new code.
            activity.authCode = PreferenceUtils.getString("sp_key_wx_service_auth_code", "");
            ApiClient.getInstance().getRandCode(activity.authCode, new ResponseCallback<DataObject<AuthCodeBean>>() {
                @Override
                public void onResponse(HttpResponse2<DataObject<AuthCodeBean>> response) {
                    // The isFinishing check stops a closing screen from starting a new timer when
                    // the reply arrives late.
                    if (response.data != null && !activity.isFinishing()) {
                        AuthCodeBean authCodeBean = response.data.getData();
                        // The timeout must be stored before startAuthCountDown, which copies it
                        // into remainingSeconds.
                        activity.authCodeTimeout = authCodeBean.getTime();
                        startAuthCountDown(activity, authCodeBean.getRcode());
                        activity.getAuthCodeButton.setVisibility(View.GONE);
                        activity.codeProgressPanel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    //解绑微信服务号
    private static void unbindWxService(final NoticeSettingActivity activity) {
        ApiClient.getInstance().unbindWxService(new ResponseCallback<DataObject<String>>() {
            @Override
            public void onResponse(HttpResponse2<DataObject<String>> response) {
                if (response.data != null) {
                    // A successful unbind restores the unbound view. A null body does nothing, and
                    // any other result shows a failure toast.
                    if (response.data.isOk()) {
                        activity.successHidePanel.setVisibility(View.VISIBLE);
                        activity.successPanel.setVisibility(View.GONE);
                        activity.getAuthCodeButton.setVisibility(View.VISIBLE);
                    } else {
                        activity.showToast("解绑失败");
                    }
                }
            }
        });
    }

    //验证码倒计时
    private static void startAuthCountDown(final NoticeSettingActivity activity, String authCode) {
        // The trimmed code is persisted so that the next request, including the automatic one at
        // countdown end, sends it back.
        final String trimAuthCode = authCode.trim();
        PreferenceUtils.putString("sp_key_wx_service_auth_code", trimAuthCode);
        activity.authCode = trimAuthCode;
        // Only up to six characters are shown. A shorter code leaves the later boxes with whatever
        // text they already had.
        int length = trimAuthCode.length() > 6 ? 6 : trimAuthCode.length();
        for (int i = 0; i < length; i++) {
            activity.authCodeViews[i].setText(String.valueOf(trimAuthCode.charAt(i)));
        }
        activity.remainingSeconds = activity.authCodeTimeout;
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.app_theme_color));
        // Any running timer is cancelled first; otherwise two timers would both decrement
        // remainingSeconds and both re-request on finish.
        if (activity.countDownTimer != null) {
            activity.countDownTimer.cancel();
        }
        // The duration is the timeout in milliseconds plus 88, for example 60 s gives 60088 ms.
        // The >= 0 guard stops the bar and the text from going below zero if ticks outnumber the
        // seconds.
        activity.countDownTimer = new CountDownHelper((activity.authCodeTimeout*1000 + 88), new CountDownHelper.CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                activity.remainingSeconds--;
                if (activity.remainingSeconds >=0) {
                    activity.authCodeProgressBar.setProgress(activity.remainingSeconds);
                    activity.countDownText.setText(NoticeSettingActivity.buildCountDownText(activity, builder, span, activity.remainingSeconds));
                }
            }

            @Override
            public void onFinish() {
               // Finishing starts a new request, which starts a new countdown, so this loop ends
               // only when onDestroy or a new request cancels the timer.
               requestAuthCode(activity); //自动重新获取验证码
            }
        });
        activity.countDownTimer.start();
        // Step two switches to the text shown while a code is active.
        activity.step2Text.setText(activity.getResources().getString(R.string.hint_setting_bind_wx_service_step2x, activity.serviceName));
    }


    /**
     * One builder and one span are reused on every tick, so the builder is cleared before each
     * fill. The span starts where "%1$s" sits in the raw template, which equals the value's
     * position in the formatted text when nothing earlier is substituted. It ends one character
     * before the end. For example, "Valid %1$ss" with 45 gives "Valid 45s", coloured from 6 to 8,
     * which is "45".
     */
    private static SpannableStringBuilder buildCountDownText(NoticeSettingActivity activity, SpannableStringBuilder builder, ForegroundColorSpan span, int time){
        String text = activity.getResources().getString(R.string.auth_code_count_down_text, String.valueOf(time));
        int index = activity.getResources().getString(R.string.auth_code_count_down_text).indexOf("%1$s");
        builder.clear();
        builder.append(text);
        builder.setSpan(span, index, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the ticks and the automatic re-request after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
