package com.prirarix.whistle.common.manager;

/**
 * Holds the callbacks that screens hand to confirmable actions.
 */
public class ActionManager {

    /**
     * Answer to a confirmation dialog, such as the one before signing out to switch school.
     */
    public interface LoginStateListener {
        void onConfirm();

        void onCancel();
    }

    /** Runs once an action, such as fetching new notices, is done. */
    public interface ActionCallback {
        void onAction();
    }
}
