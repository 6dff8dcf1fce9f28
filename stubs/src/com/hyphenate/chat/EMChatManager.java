// Stand-in for the Easemob/Hyphenate IM SDK's EMChatManager: the conversations of the signed-in user.
package com.hyphenate.chat;

/**
 * Chat side of the IM client. The stand-in keeps conversations in memory only, so loading them
 * from local storage has nothing to read.
 */
public class EMChatManager {

    public void loadAllConversations() {
    }
}
