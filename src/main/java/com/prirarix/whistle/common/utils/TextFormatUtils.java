package com.prirarix.whistle.common.utils;

import android.text.Spannable;
import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.prirarix.whistle.R;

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

    /** Makes the web links, e-mail addresses and phone numbers in span (whose text is text) clickable. */
    public static void applyLinks(Spannable span, String text) {
        Linkify.addLinks(span, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }

    /** The sender line under a notice, e.g. "来自：教务处". */
    public static String formatSignature(Context context, String signature) {
        return context.getString(R.string.search_signature_format, signature);
    }
}
