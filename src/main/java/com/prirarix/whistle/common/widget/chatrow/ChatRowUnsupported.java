package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.prirarix.whistle.R;

/**
 * A message that this app version cannot show (its minimum version is higher, or its kind is
 * unknown): a hint to update instead of its content.
 */
public final class ChatRowUnsupported extends ChatRowText {

    public ChatRowUnsupported(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onSetUpView() {
        contentView.setText(R.string.chat_unsupported_message);
        handleMessageStatus();
    }
}
