/*
 * A LinkMovementMethod for TextViews that selects a ClickableSpan when a finger goes down on it
 * and fires the span only if the finger lifts within 500 ms, so long presses never open links. The
 * down time is kept in one field of a lazily created shared instance.
 */
package com.prirarix.whistle.common.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 可以延迟点击忽略长按事件的LinkMovement
 */
public final class DelayedClickLinkMovement extends LinkMovementMethod {

    private static DelayedClickLinkMovement instance;
    private long pressTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding scroll, so the character offset under the finger is found
            // correctly.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // A press held 500 ms or longer still returns true without clicking, so the
                    // long press is consumed here rather than passed to the superclass.
                    if (System.currentTimeMillis() - pressTime < 500) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    pressTime = System.currentTimeMillis();
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public static DelayedClickLinkMovement getInstance() {
        if (null == instance) {
            instance = new DelayedClickLinkMovement();
        }
        return instance;
    }
}
