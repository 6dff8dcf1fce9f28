// Stand-in for the EaseUI chat-UI library's EaseConstant: the chat types and the @-mention mark.
package com.hyphenate.easeui;

/**
 * Constants shared by the chat screens.
 */
public class EaseConstant {
    /** Ends an @-mention in the input text ("@name" + AT_MARK); an invisible left-to-right mark. */
    public static final String AT_MARK = "\u200e";
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
}
