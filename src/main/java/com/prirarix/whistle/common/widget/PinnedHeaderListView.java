package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;

/**
 * A ListView that draws a header (a divider_list_title view) over its top, showing the title of
 * the section being scrolled through.
 */
public class PinnedHeaderListView extends ListView {
    private View headerView;
    private boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        headerView.setBackgroundColor(0xFFF2F2F2);
    }

    /** Shows the title in the header; null hides the header. */
    public void setPinnedHeaderTitle(String title) {
        headerVisible = headerView != null && title != null;
        if (headerVisible) {
            ((TextView) headerView.findViewById(R.id.list_divider_tv_title)).setText(title);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
