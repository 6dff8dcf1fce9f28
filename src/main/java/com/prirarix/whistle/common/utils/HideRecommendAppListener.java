/*
 * Hide handler for menu type 1. It broadcasts the hide-recommended-app action with no payload,
 * then dismisses the menu popup it was built with.
 */
package com.prirarix.whistle.common.utils;

import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.baselib.util.BroadcastUtils;

final class HideRecommendAppListener implements View.OnClickListener {
    final PopupWindow window;

    HideRecommendAppListener(PopupWindow popupWindow) {
        window = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_hide_recommend_app");
        window.dismiss();
    }
}
