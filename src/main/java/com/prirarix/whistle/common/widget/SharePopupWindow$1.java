/*
 * Dismisses the share popup passed in at construction when its view is clicked.
 */
package com.prirarix.whistle.common.widget;

import android.view.View;

/**
 * Close button of a {@link SharePopupWindow}.
 */
public final class SharePopupWindow$1 implements View.OnClickListener {
    final SharePopupWindow popup;

    public SharePopupWindow$1(SharePopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
