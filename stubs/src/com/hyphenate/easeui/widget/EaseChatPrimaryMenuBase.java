// Stand-in for the EaseUI chat-UI library's EaseChatPrimaryMenuBase: the base of a chat input bar.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * The input bar of a chat: its text field and buttons tell {@link #listener} what the user did.
 */
public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {
    protected EaseChatPrimaryMenuListener listener;

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EaseChatPrimaryMenuBase(Context context) {
        super(context);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    public abstract void onEmojiconInputEvent(CharSequence emojiContent);

    public abstract void onEmojiconDeleteEvent();

    public abstract void onExtendMenuContainerHide();

    public abstract void onTextInsert(CharSequence text);

    public abstract EditText getEditText();

    /** What the input bar reports. */
    public interface EaseChatPrimaryMenuListener {
        void onSendBtnClicked(String content);

        /** The robot's guide button. */
        void onGuideBtnClicked();

        /** A touch on the press-to-talk panel; true when it was handled. */
        boolean onPressRecogVoiceTouch(View v, MotionEvent event);

        /** The "+" button that shows or hides the extend menu. */
        void onToggleExtendClicked();
    }
}
