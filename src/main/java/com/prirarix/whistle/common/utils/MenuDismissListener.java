/*
 * Dismisses the card menu popup it was built with. CardPopupUtils sets it on the menu's root view.
 */
package com.prirarix.whistle.common.utils;

import android.view.View;
import android.widget.PopupWindow;

final class MenuDismissListener implements View.OnClickListener {
    final PopupWindow window;

    MenuDismissListener(PopupWindow popupWindow) {
        window = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        window.dismiss();
    }
}
