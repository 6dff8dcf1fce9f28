/*
 * Passes each vertical scroll change to one optional public listener, giving only the new top
 * offset.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that reports its scroll position to a listener.
 */
public class CustomScrollView extends ScrollView {
    public OnScrollListener scrollListener;

    public interface OnScrollListener {
        void onScroll(int y);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // t is the new vertical scroll offset in pixels; with no listener set, the change is
            // ignored.
            scrollListener.onScroll(t);
        }
    }
}
