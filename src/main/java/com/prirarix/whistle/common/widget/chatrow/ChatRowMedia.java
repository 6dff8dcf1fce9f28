package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Base of the rows whose message carries a file (image, voice). A sent message shows its progress
 * (with the upload percentage) or its failure mark; a received one-to-one message gets its read
 * receipt once.
 */
public abstract class ChatRowMedia extends PersonalChatRow {

    public ChatRowMedia(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    protected void handleMessageStatus() {
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            boolean sending = message.status() == EMMessage.Status.CREATE || message.status() == EMMessage.Status.INPROGRESS;
            progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
            statusView.setVisibility(message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
            if (percentageView != null) {
                percentageView.setVisibility(sending ? View.VISIBLE : View.INVISIBLE);
            }
        } else if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                message.setAcked(true);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }
}
