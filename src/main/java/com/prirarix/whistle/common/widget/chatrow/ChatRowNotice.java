/*
 * Shows a shared group announcement as text built from message attributes, and opens the
 * announcement's detail screen when the bubble is tapped.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.chat.view.AnnounceDetailActivity;

/**
 * A group announcement shared in a chat (msg_type 3): its title and content; a tap opens the
 * announcement.
 */
public final class ChatRowNotice extends ChatRowText {

    public ChatRowNotice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onSetUpView() {
        // Example: title "Meeting" and content "At 3" give the bracketed announcement label plus "
        // Meeting", then "At 3" on the next line. Missing attributes read as empty strings.
        contentView.setText("[" + context.getString(R.string.core_group_announce) + "] "
                + message.getStringAttribute("announce_title", "") + "\n"
                + message.getStringAttribute("announce_content", ""));
        // Called after the text is set so the usual send status and read handling still apply.
        handleMessageStatus();
    }

    @Override
    protected void onBubbleClick() {
        Intent intent = new Intent(activity, AnnounceDetailActivity.class);
        intent.putExtra("announceId", message.getStringAttribute("announce_id", ""));
        // The message's recipient is passed on as the group id.
        intent.putExtra("groupId", message.getTo());
        activity.startActivity(intent);
    }
}
