/*
 * Handles the reply to the delCard request that addOrRemoveCard sends for a card that is already
 * added. On success it shows the button as not added and unselected, marks the bean not added and
 * broadcasts the bean with the card-state action. On failure, status 60082 opens the app
 * permission dialog, and any other status goes to the base failure handling. The loading dialog is
 * dismissed in both cases.
 */
package com.prirarix.whistle.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;

final class AddCardResponseHandler extends HttpCallback {
    final Dialog dialog;
    final Button button;
    final AppBean bean;
    final Context context;

    AddCardResponseHandler(Dialog d, Button b, AppBean bb, Context c) {
        dialog = d;
        button = b;
        bean = bb;
        context = c;
    }

    @Override
    public final void onSuccess(HttpResponse2 response2) {
        super.onSuccess(response2);
        dialog.dismiss();
        button.setText(R.string.app_card_add);
        button.setSelected(false);
        // Clearing the flag sends the next tap on this button down the addCard branch, because
        // addOrRemoveCard picks its request from isAddCard.
        bean.setIsAddCard(false);
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_card_add_state_changed", bean);
    }

    @Override
    public final void onFailure(HttpResponse2 response2) {
        dialog.dismiss();
        // The failure reply must carry a DataObject in data, because it is cast without a check.
        DataObject dataObject = (DataObject) response2.data;
        // Only status 60082 leads to the permission dialog. Every other status returns after the
        // base failure handling.
        if (dataObject.getStatus() != 60082) {
            super.onFailure(response2);
            return;
        }
        AppDialogUtils.showAppPermissionDialog(context, bean.getApp_id(),
                new ContinuousClickListener() {

                    @Override
                    public void onContinuousClick(View v) {
                        // Confirming the dialog broadcasts the state change without a bean and
                        // closes the last shown card preview, if there is one.
                        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_card_add_state_changed");
                        if (CardPopupUtils.cardPopup != null) {
                            CardPopupUtils.cardPopup.dismiss();
                        }
                    }
                });
    }
}
