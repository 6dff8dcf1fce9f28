// Stand-in for the EaseUI chat-UI library's EaseUtils: facts about IM groups.
package com.hyphenate.easeui.utils;

import com.hyphenate.chat.EMGroup;

/**
 * Facts about IM groups for the chat title.
 */
public class EaseUtils {

    public static int getMemberCount(EMGroup group) {
        return group.getMemberCount();
    }
}
