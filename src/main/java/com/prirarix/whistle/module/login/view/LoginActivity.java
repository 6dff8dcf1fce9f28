/*
 * Runs the login screen: a username and password form whose login button is enabled only while
 * both fields have text, with per-field clear icons, a password show/hide toggle, agreement and
 * privacy links, a school picker, a language picker and a scrollable school memo dialog. Login
 * clicks go to the nested IdentifyCodeLoginHandler, which opens a dialog for a four-character
 * image code when a login error returns an image. A global layout listener watches for the soft
 * keyboard and calls animateWelcomeLayout, which shrinks or restores the welcome image through
 * layoutState, pendingLayoutState and layoutAnimating. onCreate registers the layout listener and
 * a finish broadcast receiver, and onDestroy removes both and sets destroyed so that delayed
 * memo-dialog runnables do nothing.
 */
package com.prirarix.whistle.module.login.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.LanguageUtils;
import com.prirarix.baselib.util.SharedPrefsUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AccountInfo;
import com.prirarix.whistle.common.entity.CheckVerifyCodeResult;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.info.AppInfoHelper;
import com.prirarix.whistle.common.listener.LoginClickListener2;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.BottomListPopup;
import com.prirarix.whistle.common.widget.PinView;
import com.prirarix.whistle.module.setting.language.LanguageModel;
import com.prirarix.whistle.module.setting.view.GetBackPasswordActivity;

import java.util.List;

public class LoginActivity extends IphoneTitleBarActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Unlike the other views this one is package-private; the show/hide toggle, the clear icon and
     * the login handler all work on it.
     */
    EditText pwdInput;

    private EditText userNameInput;
    private Button loginButton;
    private ImageView numClearButton;
    private ImageView pwdClearButton;
    private TextView schoolView;
    private ImageView infoButton;
    private TextView feedbackButton;
    private TextView findPwdButton;
    private TextView languageButton;

    private ImageView welcomeImage;
    /**
     * Each Delta field is its large value minus its small value, computed once in onCreate from
     * dimension resources; animateWelcomeLayout moves each of the four welcome-image measures
     * between its small and large value by a fraction of that delta.
     */
    private float topMarginLarge, topMarginSmall, topMarginDelta;
    private float bottomMarginLarge, bottomMarginSmall, bottomMarginDelta;
    private float widthLarge, widthSmall, widthDelta;
    private float heightLarge, heightSmall, heightDelta;

    private RelativeLayout contentLayout;

    // 最后的状态，true小，false大
    private boolean layoutState;
    // 是否正在动画
    private boolean layoutAnimating;
    // 挂起的状态
    private boolean pendingLayoutState;

    private TextView agreementText;

    /**
     * The last soft-keyboard visibility seen by layoutListener; an animation starts only when a
     * layout pass reports a different value.
     */
    private boolean keyboardVisible = false;
    /**
     * Created on first use and then reused with pwdDialogView, so later calls to showPwdDialog
     * only replace the message text.
     */
    private AlertDialog pwdDialog;
    private View pwdDialogView;
    /**
     * Set at the start of onDestroy, so a showPwdDialog call posted with a 500 ms delay that runs
     * after the activity is gone returns at once.
     */
    private boolean destroyed;
    private IdentifyCodeLoginHandler loginHandler;

    /**
     * Username of the first saved account, or null when there is none; onLoginSuccess compares it
     * with the returned student number to decide whether to clear cookies.
     */
    private String lastUsername;
    /**
     * Request code for the school selection screen; onActivityResult reacts only to results that
     * carry it.
     */
    private final int requestCodeSelectSchool = 1111;

    /**
     * Finishes this screen when the login-finish action arrives; it is registered at the end of
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver loginFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prirarix.whistle.action_activity_login_finish".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application.setLoginPageShown(true);
        hideIphoneTitleBar();
        setContentView(R.layout.activity_login);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_login_content);
        // The listener is removed again in onDestroy; without it the welcome image would not react
        // to the keyboard.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        welcomeImage = (ImageView) findViewById(R.id.iv_login_wel_txt);

        userNameInput = (EditText) findViewById(R.id.et_login_user_name);
        // Only the first saved account fills the field, and only when its username is non-empty;
        // an empty list leaves the field blank and lastUsername null.
        List<AccountInfo> accountInfoList = application.noticeManager.getAccountList();
        if (accountInfoList.size() > 0 && !TextUtils.isEmpty(accountInfoList.get(0).username)) {
            AccountInfo info = accountInfoList.get(0);
            userNameInput.setText(info.username);
            lastUsername = info.username;
        }
        // Both fields get a watcher, so text typed in either one makes the button state be
        // recomputed from both.
        userNameInput.addTextChangedListener(new LoginInputWatcher(true));

        pwdInput = (EditText) findViewById(R.id.et_login_pwd);
        pwdInput.addTextChangedListener(new LoginInputWatcher(false));

        loginButton = (Button) findViewById(R.id.btn_login);
        // 输入手机号密码，点击登录
        loginHandler = new IdentifyCodeLoginHandler(this, userNameInput, pwdInput);
        // One object both checks the input before login and receives the results; it is kept in
        // loginHandler so that onDestroy can close its code dialog.
        loginButton.setOnClickListener(loginHandler);

        // 清除账号文字
        numClearButton = (ImageView) findViewById(R.id.iv_login_et_num_clear);
        numClearButton.setOnClickListener(this);

        // 清除密码文字
        pwdClearButton = (ImageView) findViewById(R.id.iv_login_et_pwd_clear);
        pwdClearButton.setOnClickListener(this);

        // 选择学校
        schoolView = (TextView) findViewById(R.id.tv_login_school);
        // Without a cloud config or with an empty name the layout's default text stays in place.
        if (application.cloudConfig != null && !TextUtils.isEmpty(application.cloudConfig.getName())) {
            schoolView.setText(application.cloudConfig.getName());
        }
        schoolView.setOnClickListener(this);

        // 显示学校信息
        infoButton = (ImageView) findViewById(R.id.iv_login_i);
        // 展示学校信息
        infoButton.setOnClickListener(this);
        
        // memo为空，则不展示info按钮
        if (application.cloudConfig == null || TextUtils.isEmpty(application.cloudConfig.getMemo_ex())) {
            infoButton.setVisibility(View.GONE);
        }

        // 展示反馈页
        feedbackButton = (TextView) findViewById(R.id.tv_login_feedback);
        feedbackButton.setOnClickListener(this);

        // 找回密码
        findPwdButton = (TextView) findViewById(R.id.tv_login_find_pwd);
        findPwdButton.setOnClickListener(this);

        languageButton = (TextView) findViewById(R.id.btn_language);
        // When switching is enabled the label shows the current language; otherwise the button is
        // hidden and gets no click handler.
        if (WhistleApplication.getInstance().isLanguageSwitchEnabled()) {
            refreshLanguageLabel();
            languageButton.setOnClickListener(this);
            languageButton.setVisibility(View.VISIBLE);
        } else {
            languageButton.setVisibility(View.GONE);
        }
        // 不允许找回密码时不显示按钮
        findPwdButton.setVisibility(application.isFindPwdEnabled() ? View.VISIBLE : View.GONE);

        agreementText = (TextView) findViewById(R.id.text_agreement_privacy);
        TextView agreementTextView = agreementText;
        Resources res = getResources();
        String text = res.getString(R.string.login_agreement_privacy);
        SpannableString spanText = new SpannableString(text);
        // The two spans are fixed character indices into the agreement string, 8 to 11 and 13 to
        // 16, because span end offsets are exclusive; the first span opens the agreement page and
        // the second opens the privacy page.
        spanText.setSpan(new AgreementClickableSpan(false), 8, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new AgreementClickableSpan(true), 13, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementTextView.setText(spanText);
        // Without LinkMovementMethod the TextView would not pass touches on to the clickable
        // spans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // The focus listeners hide a field's clear icon when it loses focus, and the text watchers
        // show it again while the user types.
        userNameInput.setOnFocusChangeListener(new LoginActivity.ClearIconFocusListener(true));
        pwdInput.setOnFocusChangeListener(new LoginActivity.ClearIconFocusListener(false));

        final CheckBox box = (CheckBox) findViewById(R.id.iv_login_et_pwd_toggle);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected flag is flipped first and then decides the mode, so selected means
                // plain text and unselected means masked; the cursor position is read before the
                // transformation is swapped and set back afterwards, so the cursor stays where it
                // was.
                box.setSelected(!box.isSelected());
                int pos = pwdInput.getSelectionEnd();
                TransformationMethod method =
                        box.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance();
                pwdInput.setTransformationMethod(method);
                pwdInput.setSelection(pos);
            }
        });

        Resources resources = getResources();
        topMarginLarge = resources.getDimension(R.dimen.login_wel_txt_margin_top_large);
        topMarginSmall = resources.getDimension(R.dimen.login_wel_txt_margin_top_small);
        // For example, with a large top margin of 100 px and a small one of 40 px, topMarginDelta
        // is 60 px, and halfway through an animation the margin is 70 px in either direction.
        topMarginDelta = topMarginLarge - topMarginSmall;
        bottomMarginLarge = resources.getDimension(R.dimen.login_wel_txt_margin_bottom_large);
        bottomMarginSmall = resources.getDimension(R.dimen.login_wel_txt_margin_bottom_small);
        bottomMarginDelta = bottomMarginLarge - bottomMarginSmall;
        widthLarge = resources.getDimension(R.dimen.login_wel_txt_width_large);
        widthSmall = resources.getDimension(R.dimen.login_wel_txt_width_small);
        widthDelta = widthLarge - widthSmall;
        heightLarge = resources.getDimension(R.dimen.login_wel_txt_height_large);
        heightSmall = resources.getDimension(R.dimen.login_wel_txt_height_small);
        heightDelta = heightLarge - heightSmall;

        // A missing extra gives -1, which matches neither checked code, so no alert is shown.
        int kickoff = getIntent().getIntExtra("is_kick_off", -1);
        boolean is_kick_off = kickoff == 10001;//多端登陆踢出
        if (is_kick_off) {
            WhistleUtils.showAlertDialog(this, R.string.hint, R.string.hint_account_is_kicked_off, R.string.ok, false, null);
        }
        boolean is_verify_expired = kickoff == 10005;//验证过程中超时
        if (is_verify_expired) {
            WhistleUtils.showAlertDialog(this, R.string.hint, R.string.hint_account_is_verify_expired, R.string.ok, false, null);
        }

        // When coming from school selection the memo dialog opens 500 ms later if the config has a
        // memo; the lock on the school picker is checked only on the other path.
        boolean fromSelectSchool = getIntent().getBooleanExtra("from_select_school", false);
        if (fromSelectSchool) {
            if (application.cloudConfig != null && !TextUtils.isEmpty(application.cloudConfig.getMemo_ex())) {
                application.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPwdDialog();
                    }
                }, 500);
            }
        } else {
            // The picker is locked only when the school is fixed and either the stored flag is set
            // or the app reports an earlier login; the locked view gets grey text, loses its
            // drawables and padding, and no memo dialog is opened automatically.
            if (application.isSchoolFixed() &&
                (SharedPrefsUtils.getBoolean("has_select_school_and_login", false) || application.hasLoggedIn())) {
                schoolView.setEnabled(false);
                schoolView.setTextColor(getResources().getColor(R.color.text_color_bb));
                schoolView.setCompoundDrawables(null, null, null, null);
                schoolView.setCompoundDrawablePadding(0);
            } else {
                if (application.cloudConfig != null && !TextUtils.isEmpty(application.cloudConfig.getMemo_ex())) {
                    application.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPwdDialog();
                        }
                    }, 500);
                }
            }
        }

        BroadcastUtils.register(loginFinishReceiver, "com.prirarix.whistle.action_activity_login_finish");

    }

    /**
     * The caller must make sure application.cloudConfig is not null, because it is read without a
     * check; every path that reaches here checks it first or only runs once a memo is known to
     * exist.
     */
    final void showPwdDialog() {
        if (destroyed) {
            return;
        }
        final String memoEx = application.cloudConfig.getMemo_ex();
        if (TextUtils.isEmpty(memoEx)) {
            LogUtils.e(TAG, "showPwdDialog memoEx of cloudConfig is empty, so to return and no need to show pwdDialog.");
            return;
        }

        // The keyboard is hidden first so that it does not cover the modal dialog.
        WhistleUtils.hideSoftInput(this);
        if (pwdDialog == null) {
            pwdDialog = new AlertDialog.Builder(LoginActivity.this).create();
            // Not cancelable, so back presses and outside touches leave it open and only the OK
            // button in pwdDialogView closes it.
            pwdDialog.setCancelable(false);
        }
        if (pwdDialogView == null) {
            pwdDialogView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_login_pwd, null);
            View button = pwdDialogView.findViewById(R.id.dialog_login_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwdDialog.dismiss();
                }
            });
        }
        TextView msg = (TextView) pwdDialogView.findViewById(R.id.msg);
        msg.setText(memoEx);
        msg.setMovementMethod(new ScrollingMovementMethod());
        // The custom view is set after show() so that it replaces the content the AlertDialog sets
        // up while showing; the same view is reused on later calls.
        pwdDialog.show();
        pwdDialog.setContentView(pwdDialogView);
    }

    /**
     * Adds an image-code step to the login flow: validateInput decides whether a code is needed,
     * onLoginError stores the Base64 image the server sends back and opens a dialog with it, and
     * typing four characters into the PinView calls doLogin with them.
     */
    private final class IdentifyCodeLoginHandler extends LoginClickListener2 {

        private Dialog identifyDialog;
        private ImageView codeImageView;
        /**
         * The Base64 image of the current code; null means the next attempt needs no code. The
         * dismiss listener sets it back to null every time the dialog closes.
         */
        private String codeImageData = null;

        public IdentifyCodeLoginHandler(Activity activity, EditText usernameInput, EditText passwordInput) {
            super(activity, usernameInput, passwordInput);
        }

        /**
         * Despite its name, this holds the username of the previous attempt, which validateInput
         * compares with the current one.
         */
        private String lastCodeImageData = null;

        /**
         * Returns true only when no code image is held, after hiding the keyboard and animating
         * the welcome image back to its large size; when an image is held it opens the code dialog
         * instead and returns false. A changed username drops the stored image first, so switching
         * accounts never reuses another account's code.
         */
        @Override
        public boolean validateInput() {
            super.validateInput();

            // 账号变化后需重新获取验证码
            if (!userName.equals(lastCodeImageData)) {
                codeImageData = null;
            }

            lastCodeImageData = userName;

            if (codeImageData == null) {
                WhistleUtils.hideSoftInput(activity);
                animateWelcomeLayout(false);
            } else {
                // 弹出输入框
                showIdentifyDialog();
            }

            return codeImageData == null;
        }

        @Override
        public void onLoginSuccess(UserLoginResult loginResult) {
            super.onLoginSuccess(loginResult);
            if (loginResult != null && loginResult.getMy_info() != null) {
                if (lastUsername != null && !lastUsername.equals(loginResult.getMy_info().getStudent_number())) {
                    CookieSyncManager.createInstance(WhistleApplication.getInstance());
                    CookieManager.getInstance().removeAllCookie();
                }
            }
        }

        private PinView pinView;
        private TextView failedHintView;

        @Override
        public void onLoginError(DataObject<UserLoginResult> t) {
            super.onLoginError(t);

            if (t.getData() == null) {
                if (t.getStatus() != 60061 && identifyDialog != null) {
                    pinView.setText("");
                    identifyDialog.dismiss();
                }
                return;
            }

            if (!TextUtils.isEmpty(t.getData().getImage())) {
                if (codeImageData == null && t.getStatus() == 60061) {
                    codeImageData = t.getData().getImage();
                    showIdentifyDialog();
                } else {
                    codeImageData = t.getData().getImage();
                    if (identifyDialog != null) {
                        if (t.getStatus() != 60061) {
                            pinView.setText("");
                            identifyDialog.dismiss();
                        } else {
                            showIdentifyDialog();
                            failedHintView.setText(R.string.hint_identify_failed);
                        }
                    }
                }
            } else {
                // An error with data but no image means no code is needed, so an open dialog is
                // closed, which also clears the stored image.
                if (identifyDialog != null && identifyDialog.isShowing()) {
                    identifyDialog.dismiss();
                }
            }
        }

        /**
         * Expects codeImageData to be set, because it is Base64-decoded right away. The dialog is
         * built only once; later calls take the shorter path above, which replaces the bitmap,
         * clears the PIN, shows the dialog if hidden and focuses the input.
         */
        private void showIdentifyDialog() {

            if (identifyDialog != null) {
                pinView.setText("");
                byte[] bytes = Base64.decode(codeImageData, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                codeImageView.setImageBitmap(bitmap);
                if (!identifyDialog.isShowing()) {
                    identifyDialog.show();
                }
                focusPinView();
                return;
            }

            // First call: inflates the layout, keeps references to the hint, PinView and image
            // view for later reuse, and wires the close, refresh, PIN and dismiss handlers.
            identifyDialog = new Dialog(activity, R.style.input_dialog);

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_identify_code, null, false);
            failedHintView = (TextView) view.findViewById(R.id.tv_failed_hint);
            pinView = (PinView) view.findViewById(R.id.pv_identify_code);
            codeImageView = (ImageView) view.findViewById(R.id.iv_identify_code);
            byte[] bytes = Base64.decode(codeImageData, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            codeImageView.setImageBitmap(bitmap);
            View closeButton = view.findViewById(R.id.btn_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    identifyDialog.dismiss();
                }
            });

            Button refreshButton = (Button) view.findViewById(R.id.btn_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network only a hint is shown and no request is sent.
                    if (!WhistleUtils.isNetworkAvailable(activity)) {
                        failedHintView.setText(R.string.network_Unavailable);
                        return;
                    }
                    final HttpCallback<DataObject<CheckVerifyCodeResult>> callback = new HttpCallback<DataObject<CheckVerifyCodeResult>>() {
                        @Override
                        public void onResponse(HttpResponse2<DataObject<CheckVerifyCodeResult>> r) {
                            codeImageData = r.data.getData().getImage();
                            byte[] bytes = Base64.decode(codeImageData, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            codeImageView.setImageBitmap(bitmap);
                            pinView.setText("");
                            failedHintView.setText("");
                        }
                    };
                    callback.failMessage = "刷新失败，请稍后重试";
                    // Asks for a new code image for the current username; on success the image is
                    // replaced and both the PIN and the hint are cleared, and on failure the
                    // callback carries failMessage.
                    ApiClient.getInstance().checkVerifyImageCode("", "1", userName, callback);
                }
            });

            pinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.requestLayout();
                    WhistleUtils.showSoftInput(activity, view);
                }
            });

            pinView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The login is submitted once exactly four characters have been typed. Without
                    // a network the PIN is cleared instead, which runs this watcher again with
                    // length 0 and does nothing more.
                    if (pinView.getText().toString().length() == 4) {
                        if (!WhistleUtils.isNetworkAvailable(activity)) {
                            failedHintView.setText(R.string.network_Unavailable);
                            pinView.setText("");
                            return;
                        }
                        doLogin(pinView.getText().toString());
                        StatisticsUtils.recordEvent(LoginActivity.this,
                                                    "082",
                                                    StatisticsUtils.getPageName());
                        failedHintView.setText("");
                    }
                }
            });

            // Every way of closing the dialog (the close button, back, or code in onLoginError)
            // goes through here, so the next validateInput starts without a code unless a new
            // error supplies one.
            identifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    codeImageData = null;
                    pinView.setText("");
                    failedHintView.setText("");
                }
            });

            // Unlike the memo dialog, this one can be closed with back or by touching outside it.
            identifyDialog.setCancelable(true);

            identifyDialog.setContentView(view);

            identifyDialog.show();
            focusPinView();
        }

        /**
         * Focus and the soft keyboard are requested 200 ms later on the application handler rather
         * than right after show().
         */
        private void focusPinView() {
            LoginActivity.this.application.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pinView.requestFocus();
                    WhistleUtils.showSoftInput(activity, pinView);
                }
            }, 200);
        }
    }

    /**
     * true shrinks the image toward the small dimensions (keyboard shown) and false grows it back.
     * Only one animation runs at a time: a request that comes in during an animation is stored in
     * pendingLayoutState and started from onAnimationEnd if it differs from the state just
     * reached.
     */
    public final void animateWelcomeLayout(boolean state) {
        if (layoutState == state) {
            return;
        }
        // The request is stored before the busy check, so the latest request made during an
        // animation is the one carried out afterwards.
        pendingLayoutState = state;

        if (layoutAnimating) {
            return;
        }

        layoutAnimating = true;
        // layoutState is updated when the animation starts rather than when it ends, so a repeated
        // request for the same target returns early above.
        layoutState = state;

        final boolean finalState = state;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) welcomeImage.getLayoutParams();
                // The fraction runs from 0 to 1 over 300 ms. Shrinking goes large minus value
                // times delta, growing goes small plus value times delta; with large 100, small 40
                // and value 0.25, shrinking gives 85 and growing gives 55, truncated to int.
                layoutParams.topMargin = (int) (finalState ? topMarginLarge - value * topMarginDelta : topMarginSmall + value * topMarginDelta);
                layoutParams.bottomMargin = (int) (finalState ? bottomMarginLarge - value * bottomMarginDelta : bottomMarginSmall + value * bottomMarginDelta);
                layoutParams.width = (int) (finalState ? widthLarge - value * widthDelta : widthSmall + value * widthDelta);
                layoutParams.height = (int) (finalState ? heightLarge - value * heightDelta : heightSmall + value * heightDelta);
                welcomeImage.requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutAnimating = false;
                // Follows a request that arrived during the animation; the recursive call finds
                // layoutAnimating false and starts it.
                if (pendingLayoutState != layoutState) {
                    animateWelcomeLayout(pendingLayoutState);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View view) {
        // One dispatcher for every view that registered this activity as its click listener,
        // matched by view id.
        int id = view.getId();
        if (id == R.id.iv_login_et_num_clear) {
            userNameInput.setText("");
        } else if (id == R.id.iv_login_et_pwd_clear) {
            pwdInput.setText("");
        } else if (id == R.id.iv_login_i) {
            showPwdDialog();
            StatisticsUtils.recordEvent(this, "017", StatisticsUtils.getPageName());
        } else if (id == R.id.tv_login_school) {
            Intent i = new Intent();
            try {
                // The selection screen is found by class name at runtime; its result comes back to
                // onActivityResult under requestCodeSelectSchool.
                i.setClass(LoginActivity.this, Class.forName("com.weishao.school.activity.SelectSchoolActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            i.putExtra("from_login", true);
            startActivityForResult(i, requestCodeSelectSchool);
            overridePendingTransition(R.anim.act_bottom_in, R.anim.act_no_anim);
        } else if (id == R.id.tv_login_feedback) {
            AppInfoHelper.openFeedback(this);
            StatisticsUtils.recordEvent(this, "019", StatisticsUtils.getPageName());
        } else if (id == R.id.tv_login_find_pwd) {
            // The password is cleared first. With an app config, a local-ground school opens its
            // reset URL and any other school opens the back-password URL with parameters added;
            // without an app config, the native recovery screen opens with the typed username.
            pwdInput.setText("");
            if (application.cloudConfig != null && application.cloudConfig.getApp_cfg() != null) {
                if (application.cloudConfig.getApp_cfg().isLocalGround()) {
                    WhistleUtils.openUrl(this, application.cloudConfig.getApp_cfg().getReset_pwd_url());
                } else {
                    String url = application.cloudConfig.getApp_cfg().getBackPasswordUrl();
                    if (!TextUtils.isEmpty(url)) {
                        String domain = application.getDomain();
                        String finalUrl;
                        // A URL that already ends in ? gets only domain=, any other URL gets
                        // ?domain=; for example "reset" becomes
                        // "reset?domain=D&platform=android&version=V". An empty URL opens nothing
                        // and records no event.
                        if (url.endsWith("?")) {
                            finalUrl = url + "domain=" + domain;
                        } else {
                            finalUrl = url + "?domain=" + domain;
                        }
                        finalUrl += "&platform=android&version=" + WhistleUtils.getAppVersionName(this);
                        WhistleUtils.openUrl(this, finalUrl);
                        StatisticsUtils.recordEvent(this, "018", StatisticsUtils.getPageName());
                    }
                }
            } else {
                GetBackPasswordActivity.start(this, userNameInput.getText().toString());
                StatisticsUtils.recordEvent(this, "018", StatisticsUtils.getPageName());
            }
        } else if (id == R.id.btn_language) {
            List<String> languages = LanguageModel.getLanguages(application);
            List<View.OnClickListener> listeners = LanguageModel.createLanguageListeners(this);
            // The popup gets the language names and one click listener per entry from
            // LanguageModel, matched by position.
            new BottomListPopup(this, languages, listeners);
        }
    }

    /**
     * Shows list entry 2 when the app locale code is "en" and entry 1 otherwise; entry 0 is never
     * chosen here, so the list needs at least three entries.
     */
    private void refreshLanguageLabel() {
        List<String> languages = LanguageModel.getLanguages(this);
        int index = 1;
        String appLocalCode = LanguageUtils.getAppLocaleCode(application);
        if (appLocalCode.equals("en")) {
            index = 2;
        }
        languageButton.setText(languages.get(index));
    }

    /**
     * Reloads every string and the welcome image from the application's resources after a language
     * change, so the screen updates without being recreated.
     */
    public final void applyLocalizedText() {
        Resources resources = application.getResources();
        welcomeImage.setImageDrawable(resources.getDrawable(R.drawable.icon_login_welcome_txt));
        userNameInput.setHint(resources.getString(R.string.login_account_hint));
        pwdInput.setHint(resources.getString(R.string.login_password_hint));
        loginButton.setText(resources.getString(R.string.login_btn));
        feedbackButton.setText(resources.getString(R.string.feedback_login));
        findPwdButton.setText(resources.getString(R.string.find_pwd));
        refreshLanguageLabel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeSelectSchool) {

            if (resultCode == RESULT_OK) {

                schoolView.setText(application.cloudConfig.getName());

                if (TextUtils.isEmpty(application.cloudConfig.getMemo_ex())) {
                    // memo为空，则不展示info按钮
                    infoButton.setVisibility(View.GONE);
                } else {
                    // 展示info按钮
                    infoButton.setVisibility(View.VISIBLE);
                    // 展示学校信息
                    application.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            showPwdDialog();
                        }
                    }, 500);
                }

                // 不允许找回密码时不显示按钮
                findPwdButton.setVisibility(application.isFindPwdEnabled() ? View.VISIBLE : View.GONE);
                refreshLanguageLabel();
                languageButton.setVisibility(application.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
                // When the new school does not allow language switching, index 1 is applied to the
                // whole application and the visible texts are reloaded so the screen matches.
                if (!application.isLanguageSwitchEnabled()) {
                    LanguageUtils.init(application);
                    LanguageUtils.setLanguageIndex(1);
                    LanguageUtils.applyLanguage(application);
                    this.applyLocalizedText();

                }
            }
        }
    }

    @Override
    protected void showEnterAnimation() {
        // 登录页不需要入场动画
    }

    @Override
    protected boolean shouldCloseByBroadcast() {
        return false;
    }

    /**
     * Global layout passes happen often, so the listener compares the keyboard state with
     * keyboardVisible and animates only on a change: keyboard shown shrinks the image, keyboard
     * hidden grows it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            boolean visible = AppDialogUtils.isSoftInputShown(contentLayout);
            if ((keyboardVisible && !visible)
                || (!keyboardVisible && visible)) {
                keyboardVisible = visible;
                animateWelcomeLayout(keyboardVisible);
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // removeOnGlobalLayoutListener exists from API 16; older versions only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        BroadcastUtils.unregister(loginFinishReceiver);

        // Set before the dialogs are dismissed, so a delayed showPwdDialog that runs later does
        // not open a dialog on a destroyed activity.
        destroyed = true;
        if (pwdDialog != null && pwdDialog.isShowing()) {
            pwdDialog.dismiss();
        }
        // The outer class can read the nested handler's private dialog field; the dialog is null
        // if no code was ever requested.
        if (loginHandler.identifyDialog != null && loginHandler.identifyDialog.isShowing()) {
            loginHandler.identifyDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling closes the activity.
        WhistleUtils.hideSoftInput(this);
        super.onBackPressed();
    }

    /**
     * Recomputes the login button state from both fields on every change, and shows or hides the
     * clear icon of the field the watcher is attached to only.
     */
    private final class LoginInputWatcher implements TextWatcher {
        private boolean isUserNameField = false;

        public LoginInputWatcher(boolean isUsername) {
            isUserNameField = isUsername;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String userName = LoginActivity.this.userNameInput.getText().toString();
            String password = LoginActivity.this.pwdInput.getText().toString();
            LoginActivity.this.loginButton.setEnabled(
                    !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password));
            if (isUserNameField) {
                if (TextUtils.isEmpty(userName)) {
                    LoginActivity.this.numClearButton.setVisibility(View.INVISIBLE);
                } else if (LoginActivity.this.numClearButton.getVisibility() != View.VISIBLE) {
                    LoginActivity.this.numClearButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (TextUtils.isEmpty(password)) {
                    LoginActivity.this.pwdClearButton.setVisibility(View.INVISIBLE);
                } else if (LoginActivity.this.pwdClearButton.getVisibility() != View.VISIBLE) {
                    LoginActivity.this.pwdClearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * On focus the field's clear icon is visible only if the field has text; on losing focus it is
     * always hidden, so at most the focused field shows its icon.
     */
    private final class ClearIconFocusListener implements View.OnFocusChangeListener {

        private boolean isUserNameField;

        public ClearIconFocusListener(boolean isUserName) {
            isUserNameField = isUserName;
        }

        @Override
        public void onFocusChange(View view, boolean isFocused) {
            EditText editText = (EditText) view;
            String text = editText.getText().toString();
            if (isFocused) {
                int visibility = TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE;
                if (isUserNameField) {
                    numClearButton.setVisibility(visibility);
                } else {
                    pwdClearButton.setVisibility(visibility);
                }
            } else {
                if (isUserNameField) {
                    numClearButton.setVisibility(View.INVISIBLE);
                } else {
                    pwdClearButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Clickable part of the agreement text; isPrivacyLink selects the privacy page (true) or the
     * user agreement page (false).
     */
    private final class AgreementClickableSpan extends ClickableSpan {
        boolean isPrivacyLink;

        AgreementClickableSpan(boolean isPrivacy) {
            isPrivacyLink = isPrivacy;
        }

        @Override
        public final void onClick(@NonNull final View widget) {
            WhistleUtils.openAgreementPage(LoginActivity.this, isPrivacyLink);
        }

        @Override
        public final void updateDrawState(final TextPaint ds) {
            // Uses the theme's link colour but turns off the underline that ClickableSpan draws by
            // default.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
