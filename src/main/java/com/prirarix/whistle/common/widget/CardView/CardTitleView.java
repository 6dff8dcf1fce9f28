/*
 * Lays out a title row whose child 0 is the name TextView and child 1 the read-count TextView, and
 * caps the name's width so a long name cannot push the count off the row. Each measure pass
 * removes the earlier cap and measures both children at natural width. If they and their margins
 * overflow the given width, the name's max width is set to what remains. The normal LinearLayout
 * measure then runs with that cap.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.common.utils.LogUtils;

/**
 * 功能描述：横向排列name和readCount时，限制name的最大宽度，避免较长的name挤压已读数
 */
public class CardTitleView extends LinearLayout {
    private static final String TAG = CardTitleView.class.getSimpleName();

    /**
     * The read-count width and available width behind the current cap; a nonzero lastMeasuredSize
     * marks a cap as set.
     */
    private int lastTextWidth ;
    private int lastMeasuredSize ;
    public CardTitleView(Context context) {
        this(context, null);
    }

    public CardTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (lastMeasuredSize != 0) {
            // Clear the previous cap so the name's natural width is measured again.
            ((TextView) getChildAt(0)).setMaxWidth(Integer.MAX_VALUE);
            lastTextWidth = 0;
            lastMeasuredSize = 0;
        }
        // Spec 0 is UNSPECIFIED, so each child reports its natural width.
        measureChildren(0, 0);
        TextView nameView = (TextView) getChildAt(0);
        TextView readView = (TextView) getChildAt(1);
        int w1 = nameView.getMeasuredWidth();
        int w2 = readView.getMeasuredWidth();
        LogUtils.debug(TAG, "onMeasure:  measure size --> " + size + "name width --> " + w1 +
                "read width ---> " + w2);

        LayoutParams params = (LayoutParams) nameView.getLayoutParams();
        int leftMargin = params.leftMargin;
        int rightMargin = params.rightMargin;
        int left1 = leftMargin + rightMargin;

        LayoutParams params2 = (LayoutParams) readView.getLayoutParams();
        int leftMargin2 = params2.leftMargin;
        int rightMargin2 = params2.rightMargin;
        int left2 = leftMargin2 + rightMargin2;

        // Caps only when the row overflows, the count has a width and a size is known. Size 300,
        // name 250, count 40 and 8+8 margins give 306 > 300, so the name's max width becomes 300 -
        // 8 - 40 - 8 = 244.
        if (size < w1 + left1 + w2 + left2 && w2 != 0 && size != 0 ){
                // The max width is recalculated on each overflowing measure, since the previous cap
                // is cleared first.
                if (!(lastTextWidth == w2 && lastMeasuredSize == size)){
                    lastTextWidth = w2;
                    lastMeasuredSize = size;

                    int maxWidth = lastMeasuredSize - left1 - lastTextWidth - left2;
                    nameView.setMaxWidth(maxWidth);
                    LogUtils.debug(TAG, "onMeasure: maxWidth --> " + maxWidth);
                }
        }

        // Measures the row with the name's new max width applied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
