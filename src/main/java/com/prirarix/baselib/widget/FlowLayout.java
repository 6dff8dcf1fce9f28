/*
 * onMeasure and onLayout both run the one private layout pass over the children. The measuring
 * pass measures each child and returns the total height. The placing pass reuses those measured
 * sizes to position each child. Visibility under limitLines is set during both passes.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when a child does not fit; child
 * margins are kept. With {@link #limitLines} set, only the first {@link #MAX_LINES} lines are shown.
 */
public class FlowLayout extends ViewGroup {
    public static final int MAX_LINES = 3;
    public boolean limitLines;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width left for children inside the padding; lines wrap against it.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = layout(width, false);
        // The width always takes the full spec size. The height is the total of the lines plus
        // padding, passed through resolveSize for the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layout(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Places (or only measures) the children in lines of the given width; returns the height. */
    private int layout(int width, boolean place) {
        int x = 0, y = 0, lineHeight = 0, lines = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (!place) {
                // Passing the line width as an exact parent spec caps a wrap_content child at that
                // width minus its margins; the height is unbounded.
                measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            }
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 check keeps a child wider than the line on its own line, instead of
            // opening an empty line first. For example, with width 300, x 250 and w 80, the total
            // 330 exceeds 300, so the child starts the next line at x 0 and y grows by the
            // previous line's tallest height.
            if (x > 0 && x + w > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
                lines++;
            }
            // The lines counter never falls, so once one child is hidden, every later child is
            // hidden too.
            boolean shown = !limitLines || lines <= MAX_LINES;
            child.setVisibility(shown ? VISIBLE : GONE);
            if (!shown) {
                continue;
            }
            if (place) {
                int left = getPaddingLeft() + x + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        return y + lineHeight;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
