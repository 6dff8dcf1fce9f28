/*
 * Handles a click on one ActionSheetDialog row. It calls the caller's listener, if any, with the
 * row's TextView and then dismisses the dialog, so the listener runs while the dialog is still
 * showing.
 */
package com.prirarix.baselib.widget;

import android.view.View;
import android.widget.TextView;

final class ItemClickListener implements View.OnClickListener {
    final ActionSheetDialog dialog;
    final View.OnClickListener listener;
    final TextView itemView;

    ItemClickListener(ActionSheetDialog dialog, View.OnClickListener listener, TextView itemView) {
        this.dialog = dialog;
        this.listener = listener;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        if (null != listener) {
            listener.onClick(itemView);
        }

        //移除对话框
        dialog.dismiss();
    }
}
