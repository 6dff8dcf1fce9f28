package com.prirarix.whistle.common.widget.swipemenu;

import android.content.Context;

/**
 * One button of a swipe menu: its id, title (text size in sp, colour), width in pixels and
 * background.
 */
public class SwipeMenuItem {
    public int id;
    public String title;
    public int titleSize;
    public int titleColor;
    public int width;
    int background;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        background = resId;
    }
}
