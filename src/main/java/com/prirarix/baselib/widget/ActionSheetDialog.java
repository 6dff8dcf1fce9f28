/*
 * Shows a dialog anchored to the bottom of the screen that lists text options above a cancel row.
 * The constructor stores the title, labels and listeners and builds the content view at once. It
 * then pins the window to the bottom edge at full width with a slide animation style. Each option
 * row gets an ItemClickListener, which runs the caller's listener for that row and then dismisses
 * this dialog; the cancel row only dismisses. Labels and listeners are paired by index, so the
 * listener list must hold at least as many entries as the label list.
 */
package com.prirarix.baselib.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;
import com.prirarix.baselib.util.DensityUtils;

import java.util.List;

/**
 * 底部弹出的列表选择对话框
 */
public final class ActionSheetDialog extends Dialog {
    private Context context;
    private String title;
    private List<String> items;
    private List<View.OnClickListener> itemListeners;

    /**
     * The content view is set before the window is adjusted. Zeroing the decor view padding
     * together with MATCH_PARENT width lets the sheet reach both screen edges, and x and y of 0
     * keep it flush with the bottom under BOTTOM gravity.
     */
    public ActionSheetDialog(Context context, String title, List<String> items, List<View.OnClickListener> itemListeners) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.title = title;
        this.items = items;
        this.itemListeners = itemListeners;
        View dialogView = buildContentView();
        setContentView(dialogView);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.dialogBottomUpAnim);
        }
        // Tapping the dimmed area outside the sheet cancels it, in addition to the cancel row.
        setCanceledOnTouchOutside(true);
    }

    private View buildContentView() {
        // Inflating with a null parent means the root's own layout_* attributes are not applied
        // until setContentView attaches it.
        View popupRoot = LayoutInflater.from(context).inflate(R.layout.layout_bottom_item_dialog, null);
        //标题
        TextView contentTitle = (TextView) popupRoot.findViewById(R.id.popup_list_common_title);

        // A null or empty title hides both the title text and its divider, so a sheet without a
        // title starts directly with the first option.
        int visibility = TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE;
        if (null != contentTitle) {
            contentTitle.setVisibility(visibility);
        }

        if (null != contentTitle) {
            contentTitle.setText(title);
        }

        View divideTitle = popupRoot.findViewById(R.id.view_title_divider);
        divideTitle.setVisibility(visibility);

        //构建列表项
        LinearLayout itemPanel = (LinearLayout) popupRoot.findViewById(R.id.popup_panel);
        TextView itemView;
        View divider;
        // For three labels the panel receives six children: item, divider, item, divider, item,
        // divider, so the last option is also followed by a 1px divider. itemListeners.get(i)
        // throws IndexOutOfBoundsException if that list is shorter than items; a null entry is
        // allowed and only closes the dialog on click.
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (null != itemPanel) {
                String text = items.get(i);
                final View.OnClickListener listener = itemListeners.get(i);
                itemView = new TextView(context);
                itemView.setText(text);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context,44));
                // Each row is 44dp tall with 16dp side margins. Note that dpToPx and dip2px take
                // their arguments in opposite order.
                itemView.setBackgroundResource(R.drawable.dialog_center_bg);
                itemView.setTextColor(context.getResources().getColorStateList(R.color.text_color_50));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                itemView.setGravity(Gravity.CENTER);
                itemParams.leftMargin = DensityUtils.dip2px(16, context);
                itemParams.rightMargin = DensityUtils.dip2px(16, context);
                itemView.setLayoutParams(itemParams);
                itemView.setOnClickListener(new ItemClickListener(this, listener, itemView));
                itemPanel.addView(itemView);
            }

            if (null != itemPanel) {
                divider = new View(context);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                dividerParams.leftMargin = DensityUtils.dip2px(16, context);
                dividerParams.rightMargin = DensityUtils.dip2px(16, context);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundResource(R.color.divider_color);
                itemPanel.addView(divider);
            }
        }

        //取消按钮
        View cancelBtn = popupRoot.findViewById(R.id.cancel_panel);
        if (null != cancelBtn) {
            // The cancel row dismisses without calling any item listener.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return popupRoot;
    }
}
