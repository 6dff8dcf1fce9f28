/*
 * Handles the left button of a ConfirmDialog. It dismisses the dialog first, then calls the
 * dialog's leftClickListener, when set, with the clicked button.
 */
package com.prirarix.baselib.widget;

import android.view.View;

/**
 * 对话框左侧按钮的点击事件
 * 
 */
final class LeftClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    LeftClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.leftClickListener != null) {
            dialog.leftClickListener.onClick(v);
        }
    }
}
