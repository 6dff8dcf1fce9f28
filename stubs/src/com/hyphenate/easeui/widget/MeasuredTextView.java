// Stand-in for the EaseUI chat-UI library's MeasuredTextView: a text view of the suggestion list.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain text view used in the suggestion list.
 */
public class MeasuredTextView extends TextView {

    public MeasuredTextView(Context context) {
        super(context);
    }

    public MeasuredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
