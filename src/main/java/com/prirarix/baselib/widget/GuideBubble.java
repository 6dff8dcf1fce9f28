package com.prirarix.baselib.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.baselib.R;

/**
 * One-time hint bubble next to a view. A tap on the bubble closes it; the dismiss listener runs
 * whenever it closes.
 */
public final class GuideBubble {

    /**
     * The bubble sits below the anchor, its arrow pointing up at it.
     */
    public static final int BOTTOM_ARROW = 1;

    /**
     * @param arrow        where the bubble sits (BOTTOM_ARROW)
     * @param offset       gap between anchor and bubble, in px
     * @param touchOutside whether a tap outside the bubble closes it too
     */
    public static PopupWindow show(Activity activity, final View anchor, int arrow, final int offset,
                                   boolean touchOutside, PopupWindow.OnDismissListener listener) {
        TextView text = new TextView(activity);
        text.setText(R.string.base_guide_more);
        text.setBackgroundResource(R.drawable.dialog_center_bg);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(touchOutside);
        popup.setOnDismissListener(listener);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Posted so the anchor is attached and laid out first.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() != null) {
                    popup.showAsDropDown(anchor, 0, offset, Gravity.END);
                }
            }
        });
        return popup;
    }
}
