/*
 * Handles the manage entry of the card menu. It starts CardManageActivity from the stored context,
 * dismisses the menu popup and logs statistics event 074 with parameters from newParams.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.whistle.module.appcenter.view.CardManageActivity;

final class CardManageListener implements View.OnClickListener {
    final Context context;
    final PopupWindow window;

    CardManageListener(Context context, PopupWindow popupWindow) {
        this.context = context;
        window = popupWindow;

    }

    @Override
    public final void onClick(View v) {
        context.startActivity(new Intent(context, CardManageActivity.class));
        window.dismiss();
        StatisticsUtils.onEvent(context, "074", StatisticsUtils.newParams());
    }
}
