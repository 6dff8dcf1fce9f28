package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs (its child views) of which one is selected: a tap selects a tab and tells the
 * listener; a bound ViewPager's page changes select the matching tab.
 */
public class SingleSelectLayout extends LinearLayout {
    public OnItemSelectListener onItemSelectListener;

    public interface OnItemSelectListener {
        void onItemSelect(int position, Object data);
    }

    public SingleSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position, true);
                }
            });
        }
        if (getChildCount() > 0) {
            getChildAt(0).setSelected(true);
        }
    }

    /** Selects the tab at position; with notify, the listener hears of it. */
    public void selectItem(int position, boolean notify) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (notify && onItemSelectListener != null) {
            onItemSelectListener.onItemSelect(position, getChildAt(position).getTag());
        }
    }

    public void bindViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectItem(position, false);
            }
        });
    }
}
