package com.prirarix.baselib.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that reports its text once typing has paused (for search as you type): half a
 * second (see {@link #setTimeout}) after the last change the timeout listener gets the text; a
 * change before then cancels the pending report, and clearing the field is reported at once.
 */
public class AnanEditText extends EditText {
    private long timeout = 500;
    private TimeoutListener timeoutListener;
    private boolean pending;

    public interface TimeoutListener {
        void onTimeout(String text);

        /** The field was cleared. */
        default void onTextEmpty() {
        }

        /** A pending report was dropped because the text changed again. */
        default void onCancel() {
        }
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (timeoutListener != null) {
                timeoutListener.onTimeout(getText().toString());
            }
        }
    };

    public AnanEditText(Context context) {
        this(context, null);
    }

    public AnanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (timeoutListener == null) {
                    return;
                }
                if (pending) {
                    removeCallbacks(timeoutTask);
                    timeoutListener.onCancel();
                }
                if (s.length() == 0) {
                    timeoutListener.onTextEmpty();
                }
                pending = true;
                postDelayed(timeoutTask, timeout);
            }
        });
    }

    /** How long typing must pause, in ms, before the text is reported. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setTimeoutListener(TimeoutListener listener) {
        timeoutListener = listener;
    }
}
