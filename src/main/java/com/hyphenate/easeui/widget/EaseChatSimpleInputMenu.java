/*
 * A chat input bar that switches between a text-entry panel and a press-to-talk voice panel. It
 * reports to the listener inherited from EaseChatPrimaryMenuBase. init inflates the layout, wires
 * the clicks and adds a text watcher that swaps the send and guide buttons as the field gains or
 * loses text. Sending reads the text, clears the field and passes the string to the listener. On
 * API 23+, a press on the voice panel first asks for recording-related permissions when the host
 * is a PermissionActivity. Every touch is then handed to the listener, whose answer decides
 * whether the touch is consumed.
 */
package com.hyphenate.easeui.widget;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.easeui.R;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.List;

/**
 * simple input bar
 */
public class EaseChatSimpleInputMenu extends EaseChatPrimaryMenuBase implements View.OnClickListener {

    private EaseEditText mEtInput;
    private View mVoicePanel;
    private View mTextInputPanel;
    private View mBtnSend;
    private View mBtnGuide;
    private View mSwitchInput;
    private View mSwitchVoice;
    /**
     * Used to hide the soft keyboard and as the host for permission requests, which happen only
     * when it is a PermissionActivity.
     */
    private Context context;

    public EaseChatSimpleInputMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EaseChatSimpleInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatSimpleInputMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors end here, so the views and listeners are wired however the view is
     * created.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_simple_input_menu, this);
        mEtInput = (EaseEditText) findViewById(R.id.et_send_message);
        mBtnSend = findViewById(R.id.btn_send);
        mBtnGuide = findViewById(R.id.btn_guide);
        mTextInputPanel = findViewById(R.id.input_text_panel);
        mVoicePanel = findViewById(R.id.input_voice_panel);
        mSwitchInput = findViewById(R.id.btn_switch_input);
        mSwitchVoice = findViewById(R.id.btn_switch_voice);
        mVoicePanel.setOnTouchListener(touchListener);
        mSwitchVoice.setOnClickListener(this);
        mSwitchInput.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnGuide.setOnClickListener(guideClickListener);
        // Both guide buttons share one listener instance.
        findViewById(R.id.btn_guide1).setOnClickListener(guideClickListener);
        addTextWatcher();
    }

    /**
     * Does nothing when no listener has been set.
     */
    private ContinuousClickListener guideClickListener = new ContinuousClickListener(388) {
        @Override
        public void onContinuousClick(View v) {
            if (listener != null) {
                listener.onGuideBtnClicked();
            }
        }
    };


    private void addTextWatcher() {
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows guide and hides send. Typing "a" swaps them, and deleting
                // it swaps them back, so send is visible only while there is text.
                boolean hasInput = !TextUtils.isEmpty(s);
                mBtnSend.setVisibility(hasInput ? View.VISIBLE : View.GONE);
                mBtnGuide.setVisibility(hasInput ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
    }

    @Override
    public void onEmojiconDeleteEvent() {
    }

    @Override
    public void onExtendMenuContainerHide() {

    }

    @Override
    public void onTextInsert(CharSequence text) {
    }

    @Override
    public EditText getEditText() {
        return mEtInput;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            if (listener != null) {
                // The text is read before the field is cleared, or it would be lost. With no
                // listener the text stays in the field.
                String msg = mEtInput.getText().toString();
                mEtInput.setText("");
                listener.onSendBtnClicked(msg);
            }

        } else if (id == R.id.btn_switch_voice) {
            showPanel(true);

        } else if (id == R.id.btn_switch_input) {
            showPanel(false);

        }
    }

    /**
     * Voice mode shows the voice panel and the switch-to-text button and hides the text panel.
     * Text mode is the mirror image. The keyboard is hidden only when entering voice mode.
     */
    private void showPanel(boolean isVoice) {
        mSwitchInput.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        mSwitchVoice.setVisibility(isVoice ? View.GONE : View.VISIBLE);
        mTextInputPanel.setVisibility(isVoice ? View.GONE : View.VISIBLE);
        mVoicePanel.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        if (isVoice) {
            WhistleUtils.hideSoftInput(context);
        }
    }

    /**
     * Requested together on each ACTION_DOWN that passes the checks below.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO
            , Manifest.permission.ACCESS_NETWORK_STATE
            , Manifest.permission.INTERNET
            , Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request does not block the gesture. The same event still goes to the
                // listener below, whatever the permission result turns out to be.
                if (event.getAction() == MotionEvent.ACTION_DOWN && context instanceof PermissionActivity) {
                    ((PermissionActivity) context).requestPermission(permissions, new PermissionActivity.PermissionCallback() {
                        @Override
                        public void onGranted() {
                        }

                        @Override
                        public void onDenied(Context context, List<String> permissions) {
                            super.onDenied(context, permissions);
                            // On denial the panel's pressed state is cleared, so it does not stay
                            // highlighted.
                            v.setPressed(false);
                        }
                    });
                }

            }
            // With no listener it returns false, so the touch is not consumed.
            return listener != null ? listener.onPressRecogVoiceTouch(v, event) : false;
        }
    };

    public void setTimeOutListener(AnanEditText.TimeoutListener timeoutListener) {
        // A timeout of 200 is set on the field each time a timeout listener is attached.
        mEtInput.setTimeout(200L);
        mEtInput.setTimeoutListener(timeoutListener);
    }

    public void clearEdit() {
        mEtInput.setText("");
    }
}
