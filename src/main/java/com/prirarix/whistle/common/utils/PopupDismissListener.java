/*
 * Dismisses the popup it was built with. The card preview uses it on its root and on its close
 * button.
 */
package com.prirarix.whistle.common.utils;

import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissListener implements View.OnClickListener {
    final PopupWindow window;

    PopupDismissListener(PopupWindow popupWindow) {
        window = popupWindow;

    }

    @Override
    public final void onClick(View v) {
        window.dismiss();
    }
}
