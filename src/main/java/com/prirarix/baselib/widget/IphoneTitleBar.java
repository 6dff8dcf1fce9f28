package com.prirarix.baselib.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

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

    /**
     * A title-bar button showing an icon-font icon of sizeDp, coloured by colorRes (a colour or a
     * colour state list).
     */
    public static View createIconButton(Context context, IIcon icon, int sizeDp, int colorRes) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(new IconicsDrawable(context, icon).sizeDp(sizeDp).colorListRes(colorRes));
        return view;
    }
}
