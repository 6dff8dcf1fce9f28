package com.prirarix.whistle.common.utils;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog's cancel button: closes the dialog.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
