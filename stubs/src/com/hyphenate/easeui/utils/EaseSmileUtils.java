// Stand-in for the EaseUI chat-UI library's EaseSmileUtils: emoji codes in message text.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Turns emoji codes in a message into pictures. The app sends no emoji codes, so the text is only
 * made spannable (keeping its spans).
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
