package com.prirarix.baselib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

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

    /**
     * A title-bar button showing an icon of the icon font, sizeDp large, in the title text's grey.
     */
    public static View createIconView(Context context, IIcon icon, int sizeDp) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(new IconicsDrawable(context, icon).sizeDp(sizeDp).color(0xFF505050));
        return view;
    }

    /**
     * A title-bar text button.
     */
    public static View createTextView(Context context, String text, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setOnClickListener(listener);
        return view;
    }
}
