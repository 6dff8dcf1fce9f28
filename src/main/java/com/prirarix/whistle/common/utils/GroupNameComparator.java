/*
 * Orders IM groups by name using a Chinese-locale collator instead of raw character codes.
 */
package com.prirarix.whistle.common.utils;

import com.hyphenate.chat.EMGroup;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders IM groups by name, in Chinese collation order.
 */
public class GroupNameComparator implements Comparator<EMGroup> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(EMGroup a, EMGroup b) {
        // String.valueOf turns a null name into the text "null", so comparing never throws.
        return collator.compare(String.valueOf(a.getGroupName()), String.valueOf(b.getGroupName()));
    }
}
