/*
 * Shows a dimmed popup at the bottom of the window that lists phone numbers, each with its own
 * icon, and opens the system dialer for the number the user taps. showCallPopup builds one row per
 * number and pairs it with the drawable at the same index in resIds. It also wires the cancel
 * button and the background panel to close the popup. dialNumber is the step each row calls after
 * closing the popup.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.whistle.R;

import java.util.List;

public final class CallPopupUtils {

    /** 
    * @Description: Built PopupWindow and show in the activity. 
    */
    public static void showCallPopup(final Activity activity, final List<String> phoneNumbers, List<Integer> resIds) {
        WhistleUtils.hideSoftInput(activity);
        View popupView = View.inflate(activity, R.layout.popup_call_list, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The background drawable, outside-touchable and focusable are set together so that
        // outside touches and the back key can dismiss the popup. The 0x8c alpha dims the activity
        // behind it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.ll_call_popup_list_content);
        TextView phoneView;
        // resIds needs at least as many entries as phoneNumbers, because index i is read from
        // both. An empty phoneNumbers list shows the popup with no rows.
        for (int i = 0; i < phoneNumbers.size(); i++) {
            final String number = phoneNumbers.get(i);
            View phoneItem = View.inflate(activity, R.layout.item_call_popup, null);
            phoneItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    dialNumber(activity, number);
                }
            });
            phoneView = (TextView) phoneItem.findViewById(R.id.item_call_popup_number);
            phoneView.setCompoundDrawablePadding(AppDialogUtils.dpToPx(4F, activity));
            Drawable userTextStatusDrawable = activity.getResources().getDrawable(resIds.get(i));
            // setCompoundDrawables uses the bounds as given, so the icon is sized to its minimum
            // size here. For example, a 48x48 icon gets bounds (0, 0, 48, 48).
            userTextStatusDrawable.setBounds(0, 0, userTextStatusDrawable.getMinimumWidth(),
                    userTextStatusDrawable.getMinimumHeight());
            phoneView.setCompoundDrawables(userTextStatusDrawable, null, null, null);
            phoneView.setText(number);

            layout.addView(phoneItem);
        }

        // show popup window
        View parent = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 00, 00);
        popupWindow.update();

        // One listener serves both the cancel button and the panel, so tapping either one closes
        // the popup without dialing.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };

        popupView.findViewById(R.id.popup_call_btn_cancel).setOnClickListener(onClickListener);
        popupView.findViewById(R.id.popup_window_panel).setOnClickListener(onClickListener);
    }

    /**
     * start system call.
     */
    public static void dialNumber(Activity activity, String call) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call)));
    }
}
