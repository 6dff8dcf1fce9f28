package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.prirarix.baselib.widget.AnanEditText;

/**
 * The text field of the robot chat's input bar: an {@link AnanEditText}, so a pause in typing
 * reports the text (for the question suggestions).
 */
public class EaseEditText extends AnanEditText {

    public EaseEditText(Context context) {
        super(context);
    }

    public EaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
