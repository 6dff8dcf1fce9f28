package com.prirarix.whistle.common.utils;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog's OK button: closes the dialog, then runs the given action.
 */
public final class DialogConfirmClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final View.OnClickListener listener;

    public DialogConfirmClickListener(Dialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        listener.onClick(v);
    }
}
