/*
 * Handles the hide entry of the card menu. It reads the app from the CardView it was built with
 * and broadcasts that app id on the hide-card action. It then logs statistics event 073 with the
 * app name and dismisses the menu.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.widget.CardView.CardView;

final class CardHideListener implements View.OnClickListener {
    final CardView cardView;
    final Context context;
    final PopupWindow window;

    CardHideListener(CardView cardView, Context context, PopupWindow popupWindow) {
        this.cardView = cardView;
        this.context = context;
        window = popupWindow;

    }

    @Override
    public final void onClick(View v) {
        AppBean appBean = cardView.appBean;
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_hide_card", appBean.getApp_id());
        StatisticsUtils.onEvent(context, "073", StatisticsUtils.buildParams(appBean.getApp_name()));
        window.dismiss();
    }
}
