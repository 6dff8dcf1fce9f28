// Stand-in for the Easemob/Hyphenate IM SDK's EMMessageListener: told of new messages.
package com.hyphenate.chat;

import java.util.List;

/**
 * Told, on the thread that fetched them, of the messages that {@link EMChatManager#loadAllConversations()}
 * brought in from the IM server.
 */
public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);
}
