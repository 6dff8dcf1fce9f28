/*
 * Shows the outcome of relaying a notice as a one-button message dialog on the activity that the
 * application records as top, skipping it when there is none.
 */
package com.prirarix.whistle.common.manager;

import android.app.Activity;
import android.app.AlertDialog;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * A dialog on the top screen that tells how relaying a notice ended.
 */
public final class RelayDialogHelper {

    public static void showSuccess() {
        show(R.string.notice_relay_sucess);
    }

    public static void showFailure() {
        show(R.string.notice_relay_failed);
    }

    private static void show(int message) {
        Activity activity = WhistleApplication.getInstance().topActivity;
        // With no top activity, or one that is finishing, the outcome is dropped silently rather
        // than shown on a window that is going away.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.ok, null).show();
        }
    }
}
