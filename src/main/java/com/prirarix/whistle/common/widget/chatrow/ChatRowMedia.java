package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Base of the rows whose message carries a file (image, voice): the text row's status and receipt
 * handling, with the upload percentage shown while a sent file is on its way.
 */
public abstract class ChatRowMedia extends ChatRowText {

    public ChatRowMedia(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void handleMessageStatus() {
        super.handleMessageStatus();
        if (percentageView != null) {
            percentageView.setVisibility(message.direct() == EMMessage.Direct.SEND
                    && message.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
