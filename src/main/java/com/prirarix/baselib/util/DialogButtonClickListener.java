/*
 * Wraps a dialog button's click so that the dialog always closes.
 */
package com.prirarix.baselib.util;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog button listener: dismisses the dialog, then runs the given listener.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final View.OnClickListener listener;

    public DialogButtonClickListener(Dialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the wrapped listener runs; with a null listener the click
        // only dismisses.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
