/*
 * Renders a chat row for a shared user card. It inflates the received or sent layout, shows the
 * user head view in place of the app icon, and fills the avatar and name from the message's
 * "user_card_info" JSON attribute, falling back to the default user. Tapping the bubble opens that
 * user's detail, and the long-press popup is disabled. Send status and read receipts go through
 * the inherited handleMessageStatus.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;

import org.json.JSONObject;

/**
 * 用户名片消息
 */
public final class ChatRowAppCard extends ChatRowText {

    private CustomHeadView userHeadView;
    /**
     * Set in onSetUpView and read by onBubbleClick, so it is null until setup has run.
     */
    private UserBean user;
    private TextView nameView;

    public ChatRowAppCard(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout
                .ease_row_received_app_ws : R.layout.ease_row_sent_app_ws, this);
    }

    @Override
    protected void onFindViewById() {
        nameView = (TextView) findViewById(R.id.tv_chat_app_name);
        userHeadView = (CustomHeadView) findViewById(R.id.iv_chat_user_icon);
        userHeadView.setVisibility(View.VISIBLE);
        // The app icon in this layout is hidden so that only the user head view shows.
        findViewById(R.id.iv_chat_app_icon).setVisibility(GONE);
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSetUpView() {
        try {
            // Starting from the default user lets the row still show a name and avatar when the
            // attribute is absent or doesn't parse.
            user = UserBean.getDefaultUser();
            JSONObject jsonObject = message.getJSONObjectAttribute("user_card_info");
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
                UserBean userBean = JsonUtils.fromJson(jsonObject.toString(), UserBean.class);
                // Only a non-null parse result replaces the default user.
                if (userBean != null) {
                    user = userBean;
                }
            }

            userHeadView.setUser(user);
            this.nameView.setText(user.getName());

            handleMessageStatus();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBubbleClick() {
        WhistleUtils.openUserDetail(context, user, 0);
    }

    /**
     * 用户消息没有长按操作菜单
     * @param bubbleLayout   气泡布局
     */
    @Override
    protected void showPopup(View bubbleLayout) {
    }

}
