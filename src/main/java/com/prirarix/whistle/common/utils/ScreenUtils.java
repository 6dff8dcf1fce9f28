/*
 * Converts dp to pixels for a context by passing the call to baselib's DensityUtils.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import com.prirarix.baselib.util.DensityUtils;

/**
 * Screen size conversions.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
