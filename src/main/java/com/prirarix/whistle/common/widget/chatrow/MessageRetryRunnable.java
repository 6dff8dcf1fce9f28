package com.prirarix.whistle.common.widget.chatrow;

import com.hyphenate.chat.EMClient;

/**
 * Sends a failed image message again once the network is back (started on its own thread).
 */
final class MessageRetryRunnable implements Runnable {
    private final ThumbnailDecodeTask task;

    MessageRetryRunnable(ThumbnailDecodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        EMClient.getInstance().chatManager().sendMessage(task.message);
    }
}
