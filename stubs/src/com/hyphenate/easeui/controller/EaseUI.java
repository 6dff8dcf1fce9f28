// Stand-in for the EaseUI chat-UI library's EaseUI controller: the entry to its new-message notifier.
package com.hyphenate.easeui.controller;

/**
 * The chat UI controller singleton; it hands out the notifier of new chat messages.
 */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    private final Notifier notifier = new Notifier();

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * Clears new-message notifications. The IM stand-in posts no such notifications, so there is
     * nothing to take down.
     */
    public static class Notifier {

        /** Clears the notifications of every chat. */
        public void reset() {
        }

        /** Clears the notifications of one chat. */
        public void cancelNotification(String chatId) {
        }
    }
}
