// Stand-in for the EaseUI chat-UI library's EaseUserUtils: user names shown in chat rows.
package com.hyphenate.easeui.utils;

/**
 * User names as chat rows show them.
 */
public class EaseUserUtils {

    /** The nick shown above a received message; an absent name shows as nothing. */
    public static String splitUserNick(String nick) {
        return nick == null ? "" : nick;
    }
}
