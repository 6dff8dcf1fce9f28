/*
 * Converts dp to pixels with the display density and builds a two-state drawable for the checked
 * state.
 */
package com.prirarix.baselib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * dp to px conversion and state drawables.
 */
public final class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(int dp, Context context) {
        return dp2px(context, dp);
    }

    /**
     * Shows checked in the checked state, otherwise normal.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable checked) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        // The empty state set matches any state, so it must be added after the checked entry; the
        // first matching entry is the one used.
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
