/*
 * Handles a tap on the forward entry of a file message's popup: it closes the popup, then starts
 * ContactsActivity with the bubble's message and the start_for and is_for_reply extras.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.whistle.module.contact.view.ContactsActivity;

/**
 * The file message popup's "forward": closes the popup and lets the user pick who gets the file.
 */
final class FileReplyClickListener implements View.OnClickListener {
    private final FileMessageBubble bubble;
    private final PopupWindow window;

    FileReplyClickListener(FileMessageBubble bubble, PopupWindow window) {
        this.bubble = bubble;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the popup is not left showing over the bubble once the contacts
        // screen opens.
        window.dismiss();
        Intent intent = new Intent(bubble.activity, ContactsActivity.class);
        intent.putExtra("start_for", 3);
        intent.putExtra("is_for_reply", true);
        intent.putExtra("im_message", bubble.message);
        bubble.activity.startActivity(intent);
    }
}
