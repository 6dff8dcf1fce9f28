package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for file names: a name too long to fit is shortened in the middle, so its start
 * and its extension stay visible.
 */
public class MiddleMultilineTextView extends TextView {

    public MiddleMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }
}
