/*
 * Displays a shared-app message as an icon-and-name card. onSetUpView reads the app's fields from
 * message attributes and keeps them in fields, and onBubbleClick later packs those fields into an
 * AppBean to open the app and report its use. onSetUpView must therefore run before a bubble
 * click, or the bean is built from nulls and a zero program type. The long-press menu offers only
 * a reply item that forwards the message through ContactsActivity, placed centred above the
 * bubble.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

public class AppChatRow extends ChatRowText {

    private ImageView appIconView;
    private TextView appNameView;

    /**
     * Values copied from message attributes by onSetUpView. String fields default to an empty
     * string when absent, programType defaults to 0, and appType defaults to "websso".
     */
    private String appUrl;
    private String appId;
    private String appName;
    private String appIconUrl;
    private String programId;
    private String programUrl;
    private int programType;
    private String androidPackageName;
    private String androidPackageUrl;
    private String appType;

    public AppChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        super(cxt, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Received and sent messages use separate layouts, and both must contain the views looked
        // up in onFindViewById.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_app_ws
                : R.layout.ease_row_sent_app_ws, this);
    }

    @Override
    protected void onFindViewById() {
        appNameView = (TextView) findViewById(R.id.tv_chat_app_name);
        appIconView = (ImageView) findViewById(R.id.iv_chat_app_icon);

        // The app icon is forced visible and the layout's user icon view is hidden, so only the
        // app's own icon shows in the card.
        appIconView.setVisibility(View.VISIBLE);

        // hide base class item view
        findViewById(R.id.iv_chat_user_icon).setVisibility(View.GONE);
    }

    @Override
    protected void onUpdateView() {
        // Any status update redraws the whole list through the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSetUpView() {
        try {
            // If an attribute read throws, the catch only logs. Fields read before the failure
            // keep their new values, the rest keep what they held before, and handleMessageStatus
            // is not reached.
            appUrl = message.getStringAttribute("app_url", "");
            appId = message.getStringAttribute("app_id", "");
            appName = message.getStringAttribute("app_name", "");
            appIconUrl = message.getStringAttribute("app_icon_url", "");
            programId = message.getStringAttribute("program_id", "");
            programUrl = message.getStringAttribute("program_url", "");
            programType = message.getIntAttribute("program_type", 0);
            androidPackageName = message.getStringAttribute("android_pakage_name", "");
            androidPackageUrl = message.getStringAttribute("android_pakage_url", "");
            appType = message.getStringAttribute("type", "websso");

            LogUtils.e("WhistleChatRowApp", "-------------appIcon: " + appIconUrl);
            ImageLoader2.loadCircleAvatar(context, appIconUrl, appIconView);
            appNameView.setText(appName);

            handleMessageStatus();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("WhistleChatRowApp", "-------------" + e.getMessage());
        }
    }

    @Override
    protected void onBubbleClick() {
        AppBean appBean = new AppBean();
        appBean.setApp_id(appId);
        appBean.setType(appType);
        appBean.setApp_name(appName);
        appBean.setUrl(appUrl);
        appBean.setIcon(appIconUrl);
        // The literal string "null" is turned into an empty string only for the mini-program and
        // Android package fields, while appId, appName, appUrl and the icon URL pass through
        // unchanged. Example: a program_id of "null" becomes "", while an app_name of "null" stays
        // "null".
        appBean.setWxProgramId("null".equals(programId) ? "" : programId);
        appBean.setWxProgramUrl("null".equals(programUrl) ? "" : programUrl);
        appBean.setWxProgramType(programType);
        appBean.setAndroid_pakage_name("null".equals(androidPackageName) ? "" : androidPackageName);
        appBean.setAndroid_pakage_url("null".equals(androidPackageUrl) ? "" : androidPackageUrl);
        // The app is opened first and its use reported afterwards, both from the same bean.
        AppClickListener.openApp(context, appBean);
        AppClickListener.reportAppUsage(appBean);
    }

    @Override
    protected final void showPopup(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        popupWindow = new PopupWindow();
        // This layout's only wired item is reply, which dismisses the popup and starts
        // ContactsActivity to forward this message.
        View popupView = View.inflate(context, R.layout.personal_msg_app_pop_view, null);
        View replyView = popupView.findViewById(R.id.popup_item_reply);
        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(activity, ContactsActivity.class);
                intent.putExtra("start_for", 3);
                intent.putExtra("is_for_reply", true);
                intent.putExtra("im_message", message);
                activity.startActivity(intent);
            }
        });
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setContentView(popupView);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // Centres the popup above the bubble and moves it below when its top would fall above the
        // title bar plus status bar height. The context must be a TitleBarActivity for that cast
        // to succeed.
        int popupX = location[0] - popupView.getMeasuredWidth() / 2 + view.getMeasuredWidth() / 2;
        int popupY = location[1] - popupView.getMeasuredHeight();
        if (popupY < ((TitleBarActivity) context).getTitleHeight() + AppDialogUtils.getStatusBarHeight(context))
            popupY = location[1] + view.getMeasuredHeight();
        popupWindow.showAtLocation((View) view.getParent(), Gravity.LEFT | Gravity.TOP, popupX, popupY);

    }
}
