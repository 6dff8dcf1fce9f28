package com.prirarix.baselib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;

import com.prirarix.baselib.R;

/**
 * Small view helpers.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * A rounded tag background: the app's theme colour at the given alpha (0-255), with corners of
     * radiusDp.
     */
    public static Drawable createRoundBackground(Context context, int radiusDp, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dp2px(context, radiusDp));
        drawable.setColor(ColorUtils.setAlphaComponent(context.getResources().getColor(R.color.app_theme_color), alpha));
        return drawable;
    }
}
