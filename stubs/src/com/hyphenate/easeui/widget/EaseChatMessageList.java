// Stand-in for the EaseUI chat-UI library's EaseChatMessageList: the message list of a chat.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.ListView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * The list of a conversation's messages, newest at the bottom.
 */
public class EaseChatMessageList extends ListView {
    private EaseMessageAdapter adapter;

    public EaseChatMessageList(Context context) {
        super(context);
        setDivider(null);
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
    }

    public void init(String conversationId, EaseCustomChatRowProvider provider, MessageListItemClickListener listener,
                     EaseMessageAdapter.VoicePlayer voicePlayer) {
        adapter = new EaseMessageAdapter(getContext(), conversationId, provider, listener, voicePlayer);
        setAdapter(adapter);
        refreshSelectLast();
    }

    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /** Refreshes and shows the newest message. */
    public void refreshSelectLast() {
        refresh();
        if (adapter != null && adapter.getCount() > 0) {
            setSelection(adapter.getCount() - 1);
        }
    }

    /** Shows the message with this id, if the list has it. */
    public void selectMessage(String msgId) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getMsgId().equals(msgId)) {
                setSelection(i);
            }
        }
    }

    /** The row on screen that shows the message with this id, or null. */
    public EaseChatRow getChatRowById(String msgId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EaseChatRow && ((EaseChatRow) getChildAt(i)).message.getMsgId().equals(msgId)) {
                return (EaseChatRow) getChildAt(i);
            }
        }
        return null;
    }

    /** Told what the user did on a row. */
    public interface MessageListItemClickListener {
        void onResendClick(EMMessage message);

        /** True when the click was handled, so the row does nothing itself. */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }
}
