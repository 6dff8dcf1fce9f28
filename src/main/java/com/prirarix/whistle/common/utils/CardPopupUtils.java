/*
 * Builds two card popups: a full-screen preview of one app card with an add/remove button, and a
 * context menu placed above or below a card. The preview keeps its window in cardPopup so the
 * response handlers can close it after the permission dialog. The preview button goes through
 * AddCardClickListener to addOrRemoveCard, which chooses the delete or add request from the bean's
 * isAddCard state and leaves the button and bean updates to the response handler. The menu's hide
 * entry gets one of three listeners, chosen by type.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.widget.CardView.CardView;

public final class CardPopupUtils {

    /**
     * Replaced on every showCardPreview call. The card response handlers read it to close the
     * preview.
     */
    static PopupWindow cardPopup = null;

    public static void showCardPreview(Context context, AppBean appBean, int cardIndex) {
        View root = LayoutInflater.from(context).inflate(R.layout.popup_card_preview, null);
        cardPopup = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        cardPopup.setTouchable(true);
        cardPopup.setAnimationStyle(R.style.popwin_anim_style);
        root.findViewById(R.id.rl_card_pre_root).setOnClickListener(new PopupDismissListener(cardPopup));
        // The no-op listener makes the card background consume its taps, so they don't reach the
        // root, whose listener dismisses the popup.
        root.findViewById(R.id.iv_card_pre_bg).setOnClickListener(new EmptyClickListener());
        CardView cv_card_pre = (CardView) root.findViewById(R.id.cv_popup_card_pre);
        cv_card_pre.bindData(appBean, null);
        cv_card_pre.touchEnabled = false;
        root.findViewById(R.id.iv_card_pre_close).setOnClickListener(new PopupDismissListener(cardPopup));
        final Button btnCardPreAdd = (Button) root.findViewById(R.id.btn_card_pre_add);
        // The text and selected state mirror isAddCard, which is the flag the response handlers
        // flip later.
        btnCardPreAdd.setText(appBean.isAddCard() ? R.string.app_card_already_add : R.string.app_card_add);
        btnCardPreAdd.setSelected(appBean.isAddCard());
        btnCardPreAdd.setOnClickListener(new AddCardClickListener(context, appBean, btnCardPreAdd, cardIndex));
        cardPopup.showAsDropDown(new View(context));
    }

    static void addOrRemoveCard(final Context context, final AppBean appBean, final Button btnCardPreAdd,
            final int cardIndex) {
        if (!WhistleUtils.checkNetwork(context, true)) {
            return;
        }
        // The context must be an Activity, because it is cast for the loading dialog. Each
        // response handler dismisses this dialog on both success and failure.
        final Dialog dialog = WhistleUtils.showLoadingDialog((Activity) context, "", false);
        // A card that is already added sends delCard with AddCardResponseHandler. Otherwise
        // statistics event 081 is logged and addCard sends the card index with
        // RemoveCardResponseHandler. Each branch sets its own failure message on the callback
        // before sending.
        if (appBean.isAddCard()) {
            HttpCallback httpCallback = new AddCardResponseHandler(dialog, btnCardPreAdd, appBean, context);
            httpCallback.failMessage = "取消添加失败！";
            ApiClient.getInstance().delCard(appBean.getApp_id(), httpCallback);
        } else {
            StatisticsUtils.onEvent(context, "081",
                    StatisticsUtils.buildParams(appBean.getApp_name()));
            HttpCallback httpCallback = new RemoveCardResponseHandler(dialog, btnCardPreAdd, appBean, context);
            httpCallback.failMessage = "添加失败！";
            ApiClient.getInstance().addCard(appBean.getApp_id(), cardIndex, httpCallback);
        }
    }

    public static void showCardMenuDefault(Context context, View parentView, CardView cardView) {
        showCardMenu(context, parentView, cardView, 0);
    }

    public static void showCardMenu(Context context, View parentView, CardView cardView, int type) {
        View root = LayoutInflater.from(context).inflate(R.layout.popup_card_menu, null);
        PopupWindow popupWindow = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        root.findViewById(R.id.ll_card_menu_root).setOnClickListener(new MenuDismissListener(popupWindow));
        LinearLayout ll_card_menu_pop = (LinearLayout) root.findViewById(R.id.ll_card_menu_content);
        TextView tv_card_menu_hide = (TextView) root.findViewById(R.id.tv_card_menu_hide);
        TextView tv_card_menu_manager = (TextView) root.findViewById(R.id.tv_card_menu_manager);
        // Types 1 and 2 relabel the hide entry as temporarily hide and remove the manage entry.
        if (type == 1 || type == 2) {
            tv_card_menu_hide.setText(context.getResources().getString(R.string.temporarily_hide));
            tv_card_menu_manager.setVisibility(View.GONE);
        }
        // popWindow display area
        int statusBarHeight = AppDialogUtils.getStatusBarHeight(parentView.getContext());
        // Half the screen height, used as the threshold for placing the menu above or below the
        // anchor.
        int screenHeight = AppDialogUtils.getScreenSize((Activity) context).y / 2;
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        float yPosition = location[1];
        // An anchor in the lower half gets the menu above it; any other anchor gets it below. For
        // example, with a 1920-pixel screen and a 75-pixel status bar, an anchor at y 1200 with a
        // 300-pixel menu puts the menu at 825. An anchor at y 400 that is 200 pixels tall puts it
        // at 525.
        if (yPosition > screenHeight) {
            int[] measure = new int[2];
            // The menu hasn't been laid out yet, so it is measured unconstrained to get the height
            // needed to place it above the anchor.
            ll_card_menu_pop.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measure[0] = ll_card_menu_pop.getMeasuredWidth();
            measure[1] = ll_card_menu_pop.getMeasuredHeight();
            int popUpHeight = measure[1];
            ll_card_menu_pop.setBackgroundResource(R.drawable.bg_card_menu_up);
            ll_card_menu_pop.setY(yPosition - statusBarHeight - popUpHeight);
        } else {
            int viewHeight = parentView.getMeasuredHeight();
            ll_card_menu_pop.setBackgroundResource(R.drawable.bg_card_menu_down);
            ll_card_menu_pop.setY(yPosition - statusBarHeight + viewHeight);
        }
        ll_card_menu_pop.requestLayout();
        // The operation when click the hide
        tv_card_menu_hide
                .setOnClickListener(type == 1 ? new HideRecommendAppListener(popupWindow)
                        : type == 2 ? new HideHomeTipsListener(popupWindow)
                                : new CardHideListener(cardView, context, popupWindow));
        tv_card_menu_manager.setOnClickListener(new CardManageListener(context, popupWindow));
        popupWindow.showAsDropDown(new View(context));

    }
}
