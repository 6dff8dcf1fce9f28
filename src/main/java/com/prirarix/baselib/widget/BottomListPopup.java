/*
 * Builds and immediately shows a full-screen PopupWindow whose dimmed background holds a bottom
 * menu of text options, an optional title and a cancel row. The constructor does all the work in
 * order: inflate, fill the title and items, create and show the popup, then measure the menu
 * panel. It then animates the panel's bottom margin from minus its height to zero, so the menu
 * slides up over 200 ms. Option rows call the caller's listener with the row view and then
 * dismiss; clicks on the root view or the cancel row only dismiss. Labels and listeners are paired
 * by index.
 */
package com.prirarix.baselib.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;
import com.prirarix.baselib.util.DensityUtils;

import java.util.List;

/**
 * 底部列表对话框
 */

public final class BottomListPopup {

    /**
     * 弹出窗口
     */
    PopupWindow popupWindow;

    /**
     * 物理页面
     */
    private View contentView;
    /**
     * 物理UI的上下文环境
     */
    private Context context;

    /**
     * panel height
     */
    int panelHeight;

    private LinearLayout itemPanel;
    private View cancelPanel;
    View menuPanel;


    /**
     * 快速点击过滤标记
     */
    boolean clickInProgress = false;

    /**
     * 功能说明：默认无title
     *
     * @param activity  UI
     * @param dataList  数据
     * @param listeners 监听器
     */
    public BottomListPopup(Activity activity, List<String> dataList, List<View.OnClickListener> listeners) {
        // Passes an empty title, which hides the title view and its divider.
        this(activity, "", dataList, listeners);
    }

    /**
     * 功能说明：
     *
     * @param activity  UI
     * @param title     标题
     * @param dataList  数据
     * @param listeners 监听器
     */
    public BottomListPopup(Activity activity, String title, List<String> dataList, List<View.OnClickListener> listeners) {
        context = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_layout_common_list, null);

        //标题
       TextView contentTitle = (TextView) contentView.findViewById(R.id.popup_list_common_title);
       // A null or empty title gives GONE for both the title and its divider, so they appear or
       // disappear together.
       int visibility = TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE;
        contentTitle.setVisibility (visibility);
       contentTitle.setText (title);

       View divideTitle = contentView.findViewById(R.id.view_title_divider);
        divideTitle.setVisibility (visibility);

        //菜单区域
        menuPanel = contentView.findViewById(R.id.menu_panel);
        itemPanel = (LinearLayout) contentView.findViewById(R.id.popup_panel);

        //列表项目
        for (int i = 0; i < dataList.size(); i++) {
            // listeners.get(i) throws IndexOutOfBoundsException when listeners is shorter than
            // dataList; a null listener is allowed.
            addItemToList(dataList.get(i), listeners.get(i));
        }

        //对话框
        popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the popup cover the whole screen, so this
        // translucent black drawable dims everything behind the menu. setAnimationStyle(0) turns
        // off the window animation because the slide is done by the ValueAnimator below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
        popupWindow.setAnimationStyle(0);
        popupWindow.setOutsideTouchable(true);
        // Being focusable lets the popup receive key events such as back, and outside-touchable
        // lets touches outside its bounds reach it.
        popupWindow.setFocusable(true);
        // Clicks that reach the root view, rather than a row or the cancel panel, close the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        cancelPanel = contentView.findViewById(R.id.cancel_panel);
        cancelPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // The popup must be shown before measuring and animating, because the animator changes
        // layout params of a view that is already attached.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        //算出菜单区域的高度
         menuPanel.measure(0, 0);
         panelHeight = menuPanel.getMeasuredHeight();
        final RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menuPanel.getLayoutParams();
        // Starting at -panelHeight offsets the panel down by its full height before the first
        // animation frame.
        menuParams.bottomMargin = -panelHeight;

        ValueAnimator popAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        popAnim.setDuration(200);
        popAnim.setInterpolator(new DecelerateInterpolator());
        popAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // With panelHeight 300 the margin is -300 at progress 0, -150 at 0.5 and 0 at 1.
                // setLayoutParams is called each frame so the changed margin triggers a new
                // layout.
                menuParams.bottomMargin = (int) (progress * panelHeight - panelHeight);
                menuPanel.setLayoutParams(menuParams);
            }
        });
        popAnim.start();
    }

    /**
     * 添加选项
     *
     * @param text     文字
     * @param listener 监听器
     */
    private void addItemToList(String text, final View.OnClickListener listener) {
        // Adds one 44dp row with 16dp side margins, followed by a 1px divider, so every option
        // including the last is followed by a divider.
        final TextView itemView = new TextView(context);
        itemView.setText(text);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context,44));
        itemView.setBackgroundResource(R.drawable.dialog_center_bg);
        itemView.setTextColor(context.getResources().getColorStateList(R.color.text_color_50));
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        itemView.setGravity(Gravity.CENTER);
        itemParams.leftMargin = DensityUtils.dip2px(16, context);
        itemParams.rightMargin = DensityUtils.dip2px(16, context);
        itemView.setLayoutParams(itemParams);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs with the row view before the popup is dismissed.
                if (null != listener) {
                    listener.onClick(itemView);
                }
                popupWindow.dismiss();
                clickInProgress = false;
            }
        });
        itemPanel.addView(itemView);

        View divider = new View(context);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.leftMargin = DensityUtils.dip2px(16, context);
        dividerParams.rightMargin = DensityUtils.dip2px(16, context);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundResource(R.color.divider_color);
        itemPanel.addView(divider);
    }

}
