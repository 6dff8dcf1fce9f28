package com.prirarix.baselib.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Builds views for the iPhone-style title bar.
 */
public final class IphoneTitleBar {

    /**
     * A centre view showing one image.
     */
    public static View create(Context context, int drawableRes) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawableRes);
        return view;
    }
}
