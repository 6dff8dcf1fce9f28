package com.prirarix.whistle.common.widget.chatrow;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The file message popup's "delete": closes the popup and deletes the message.
 */
final class FileDeleteClickListener implements View.OnClickListener {
    private final FileMessageBubble bubble;
    private final PopupWindow window;

    FileDeleteClickListener(FileMessageBubble bubble, PopupWindow window) {
        this.bubble = bubble;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        bubble.deleteMessage();
    }
}
