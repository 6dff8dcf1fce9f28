package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;

/**
 * Icons of phone numbers on the user card.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** The mobile phone icon in the theme colour. */
    public static Drawable getPhoneIcon(Context context, String number) {
        return new IconicsDrawable(context, WhistleIconFont.Icon.ico_person_phone).colorRes(R.color.app_theme_color);
    }
}
