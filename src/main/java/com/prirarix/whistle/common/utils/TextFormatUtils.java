package com.prirarix.whistle.common.utils;

import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * Formats message texts for display.
 */
public final class TextFormatUtils {

    /** The text with its web links, e-mail addresses and phone numbers clickable. */
    public static CharSequence formatContent(String text) {
        SpannableString span = new SpannableString(text);
        Linkify.addLinks(span, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return span;
    }
}
