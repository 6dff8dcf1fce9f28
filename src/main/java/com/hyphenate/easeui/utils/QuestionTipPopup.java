/*
 * Shows a full-width popup of suggested questions above an anchor view. The window and its layout
 * are built once in the constructor, inflated with the application context. setList refills the
 * item container from a map of question id to text, highlights a keyword and sends taps to a
 * listener. show then sizes the window to end at the anchor's top. A tap on the empty panel
 * dismisses it.
 */
package com.hyphenate.easeui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.widget.MeasuredTextView;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.common.utils.AppDialogUtils;

import java.util.Map;

@SuppressLint("StaticFieldLeak")
public class QuestionTipPopup {
    private PopupWindow popupWindow;
    private LinearLayout itemContainer;

    public QuestionTipPopup() {
        initPopup();
    }

    private void initPopup() {
        popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Not focusable and not outside-touchable, so it doesn't take keyboard focus from the
        // input beneath. It closes through the empty panel or dismiss().
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        ViewGroup cardView = (ViewGroup) LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.container_robot_question_popup, null);

        cardView.findViewById(R.id.empty_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        itemContainer = (LinearLayout) cardView.findViewById(R.id.item_container);

        popupWindow.setContentView(cardView);
    }


    public void show(Context context, View anchor) {
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int statusHeight = AppDialogUtils.getStatusBarHeight(context);
        // The height is the anchor's screen top minus the status bar. For example, an anchor at
        // y=1500 with a 60px status bar gives 1440, so content drawn from the top ends where the
        // anchor starts.
        popupWindow.setHeight(anchorLoc[1] - statusHeight);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }


    public void setList(Map<String, String> list, String keyword, onItemClickListener listener) {
        // Clearing first makes each call replace the list rather than append to it.
        itemContainer.removeAllViews();

        for (Map.Entry<String, String> entry : list.entrySet()) {
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            final String name = entry.getValue();
            final String questionId = entry.getKey();
            View itemView = createItemView(name, keyword);

            itemView.setOnClickListener(new ContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    // Passes the map key as questionId and the map value as name.
                    listener.onItemClick(questionId, name);
                }
            });
            // Only the entry added while the container is empty loses its divider. Later entries
            // are inserted at index 0, so that entry ends up at the bottom. For example, entries
            // A, B, C show as C, B, A, and only A has no divider.
            if (itemContainer.getChildCount() <= 0) {
                itemView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            itemContainer.addView(itemView, 0);
        }
    }

    private View createItemView(String name, String keyword) {
        View itemView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.item_robot_question_popup, null);
        ((MeasuredTextView) itemView.findViewById(R.id.item_name)).setText(AppDialogUtils.highlightKeyword(BaseApplication.getAppContext(), name, keyword));
        return itemView;
    }

    public interface onItemClickListener {
        void onItemClick(String questionId, String name);
    }
}
