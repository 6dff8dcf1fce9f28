/*
 * Handles taps on the add/remove button of the card preview popup. It keeps the context, card,
 * button and card index it was built with, and passes all four to CardPopupUtils.addOrRemoveCard
 * on each accepted click.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.common.entity.AppBean;

final class AddCardClickListener extends ContinuousClickListener {
    final Button button;
    final int position;
    final Context context;
    final AppBean bean;

    AddCardClickListener(Context context, AppBean appBean, Button button, int position) {
        super(500);
        this.context = context;
        bean = appBean;
        this.button = button;
        this.position = position;
    }

    @Override
    public final void onContinuousClick(View v) {
        CardPopupUtils.addOrRemoveCard(context, bean, button, position);
    }
}
