package com.prirarix.whistle.common.utils;

import android.content.Context;

/**
 * Screen size conversions.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
