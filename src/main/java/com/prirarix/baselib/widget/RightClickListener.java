/*
 * Handles the right button of a ConfirmDialog. It dismisses the dialog first, then calls the
 * dialog's rightClickListener, when set, with the clicked button.
 */
package com.prirarix.baselib.widget;

import android.view.View;

/**
 * 对话框右侧按钮的点击事件
 * 
 */
final class RightClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    RightClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.rightClickListener != null) {
            dialog.rightClickListener.onClick(v);
        }
    }
}
