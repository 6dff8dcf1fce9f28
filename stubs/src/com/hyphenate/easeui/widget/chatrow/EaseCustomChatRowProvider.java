// Stand-in for the EaseUI chat-UI library's EaseCustomChatRowProvider: the app's own chat rows.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Gives the message list the row kind and the row view of each message.
 */
public interface EaseCustomChatRowProvider {

    /** How many row kinds there are; kinds run from 0 to this count less one. */
    int getCustomChatRowTypeCount();

    int getCustomChatRowType(EMMessage message);

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
