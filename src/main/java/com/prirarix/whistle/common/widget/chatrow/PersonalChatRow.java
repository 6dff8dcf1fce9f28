/*
 * Base chat row that fills EaseChatRow's hooks for the head image, nickname, timestamp, long-press
 * menu, deletion and the extra panels shown in admin conversations. For received messages the
 * sender's profile comes from a cache or, on a miss, from the message's user_info attribute, which
 * is then cached. A long press on the bubble builds a popup whose items depend on the message type
 * and on whether either party is "admin". Its delete item goes through deleteMessage, which runs
 * the onBeforeDelete hook, removes the message and broadcasts the change. Subclasses can override
 * showPopup and onBeforeDelete.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.chat.utils.MessageExtrasViews;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

public abstract class PersonalChatRow extends EaseChatRow {

    protected CustomHeadView headView;
    /**
     * Replaced on every showPopup call and null until the first long press, which is why
     * dismissPopup checks it.
     */
    protected PopupWindow popupWindow;

    /**
     * Taken from the application singleton when the row is constructed, and the voice menu item
     * reads and writes the earphone setting through it.
     */
    private IMSettingManager imSettingManager = WhistleApplication.getInstance().imSettingManager;
    /**
     * Both panels are created only for admin conversations in addExtendPanel and stay null
     * otherwise. updateExtendPanel passes them to the binders either way.
     */
    private View servicePanel;
    private View relationPanel;

    public PersonalChatRow(Context context, EMMessage message, int position,
                           BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void findUserHeadView() {
        headView = (CustomHeadView) findViewById(R.id.chv_head);
    }

    @Override
    protected void setUpHeadAndNick() {
        // Sent messages show the signed-in user's head with the nickname hidden, while received
        // ones show the nickname and resolve the sender's profile.
        if (message.direct() == EMMessage.Direct.SEND) {
            usernickView.setVisibility(GONE);
            UserBean userBean = WhistleApplication.getInstance().getCurrentUser();
            headView.setUser(userBean);
        } else {
            usernickView.setVisibility(VISIBLE);
            String from = message.getFrom();
            // The cache is tried first. Only on a miss is user_info read, first as a string and,
            // if that read throws, as a JSON object turned back into text.
            UserBean userBean = WhistleApplication.getInstance().noticeManager.getUserInfo(from);
            if (userBean == null) {
                String userStr = null;

                try {
                    userStr = message.getStringAttribute("user_info");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                if (userStr == null) {
                    try {
                        userStr = message.getJSONObjectAttribute("user_info").toString();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                if (userStr != null) {
                    userBean = WhistleUtils.gson.fromJson(userStr, UserBean.class);
                    if (userBean != null) {
                        // The parsed profile is cached under its own user_id, not under the
                        // message's from value, so a later lookup by from hits only when the two
                        // match.
                        WhistleApplication.getInstance().noticeManager.cacheUserInfo(userBean.getUser_id(), userBean);
                    }
                }

            }
            // With no profile found, a placeholder user with an empty head and a fixed name is
            // shown, so headView and the nickname are always set.
            if (userBean == null) {
                userBean = new UserBean();
                userBean.setHead("");
                userBean.setName("匿名");
                userBean.setSex("boy");
            }
            headView.setUser(userBean);
            usernickView.setText(EaseUserUtils.splitUserNick(userBean.getName()));
        }
    }

    @Override
    protected void setupTimeStamp(TextView timestamp) {
        String timeStr = DateUtils.formatTime(message.getMsgTime());
        // When showToday() is true the formatted time is prefixed with the localised "today"
        // string and a space.
        timestamp.setText(showToday() ? (context.getResources().getString(R.string.time_today) + " " + timeStr) : timeStr);
    }

    @Override
    protected void setUserHeadVisibility(int visibility) {
        headView.setVisibility(visibility);
    }

    @Override
    protected void setUserHeadClickListener() {
        headView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onHeadClick();
            }
        });
    }

    @Override
    protected void setUserHeadLongClickListener() {
        headView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The press is consumed only when an item click listener is attached. Sent
                // messages report the current user's id and received ones report the sender's.
                boolean result = false;
                if (itemClickListener != null) {
                    if (message.direct() == EMMessage.Direct.SEND) {
                        itemClickListener.onUserAvatarLongClick(EMClient.getInstance().getCurrentUser());
                    } else {
                        itemClickListener.onUserAvatarLongClick(message.getFrom());
                    }
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    protected void setMessageLongClickListener() {
        bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every bubble long press builds and shows a new popup, and returning true keeps a
                // click from following.
                showPopup(bubbleLayout);
                return true;
            }
        });
    }

    /**
     * Builds the default menu of reply, delete, copy and voice-output items and hides items by
     * message type before placing it over the bubble. The click handlers dismiss whatever window
     * popupWindow holds when they are tapped.
     */
    protected void showPopup(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        popupWindow = new PopupWindow();
        View popupView = View.inflate(context, R.layout.personal_msg_pop_view, null);
        View replyView = popupView.findViewById(R.id.popup_item_reply);
        TextView deleteView = (TextView) popupView.findViewById(R.id.popup_delete);
        TextView copyView = (TextView) popupView.findViewById(R.id.popup_copy);
        TextView voiceModelChangeView = (TextView) popupView.findViewById(R.id.popup_voice_model_change_tv);
        View relayDivider = popupView.findViewById(R.id.popup_divider_relay);
        View deleteDivider = popupView.findViewById(R.id.popup_divider1);
        View voiceDivider = popupView.findViewById(R.id.popup_divider2);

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
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage();
                popupWindow.dismiss();
            }
        });

        if (message.getType() == EMMessage.Type.TXT) {
            // A text message offers copy only when its msg_type attribute is 0 or absent, and the
            // divider before delete is hidden together with copy.
            int noType = message.getIntAttribute("msg_type", 0);
            int copyViewVisibility = View.VISIBLE;
            if (noType != 0) copyViewVisibility = View.GONE;
            copyView.setVisibility(copyViewVisibility);
            deleteDivider.setVisibility(copyViewVisibility);
            voiceModelChangeView.setVisibility(View.GONE);
            voiceDivider.setVisibility(View.GONE);
            copyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 兼容"@XXX 你好"的场景
                    String content = ((EMTextMessageBody) message.getBody()).getMessage();
                    // replaceAll removes every match of EaseConstant.AT_MARK, read as a regular
                    // expression, from the copied text.
                    if (content.contains(EaseConstant.AT_MARK)) {
                        clipboard.setText(content.replaceAll(EaseConstant.AT_MARK, ""));
                    } else {
                        clipboard.setText(content);
                    }
                    popupWindow.dismiss();
                }
            });
            // Text messages in a conversation with admin offer no delete item.
            if ("admin".equals(message.getFrom()) || "admin".equals(message.getTo())) {
                deleteView.setVisibility(View.GONE);
                deleteDivider.setVisibility(View.GONE);
            }
        } else {
            // Voice messages drop reply and copy and offer a switch between speaker and earphone
            // output instead, while delete stays available even with admin.
            if (message.getType() == EMMessage.Type.VOICE) {
                replyView.setVisibility(View.GONE);
                relayDivider.setVisibility(View.GONE);
                copyView.setVisibility(View.GONE);
                deleteDivider.setVisibility(View.GONE);

                // isSpeaker is captured when the menu opens, and the click stores it as the new
                // earphone mode, which flips the setting. Example: with earphone mode off,
                // isSpeaker is true, so the click turns earphone mode on and a broadcast announces
                // the change.
                final boolean isSpeaker = !imSettingManager.isEarphoneMode();
                voiceModelChangeView.setText(isSpeaker ? R.string.play_with_speaker_phone : R.string.play_with_head_phone);

                voiceModelChangeView.setVisibility(View.VISIBLE);
                voiceDivider.setVisibility(View.VISIBLE);
                voiceModelChangeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imSettingManager.setEarphoneMode(isSpeaker);
                        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_voice_play_model_changed");
                        popupWindow.dismiss();
                    }
                });
            } else {
                // Other message types offer only reply and delete, and admin conversations also
                // lose delete together with the relay divider.
                copyView.setVisibility(View.GONE);
                deleteDivider.setVisibility(View.GONE);
                voiceModelChangeView.setVisibility(View.GONE);
                voiceDivider.setVisibility(View.GONE);
                if ("admin".equals(message.getFrom()) || "admin".equals(message.getTo())) {
                    deleteView.setVisibility(View.GONE);
                    relayDivider.setVisibility(View.GONE);
                }
            }
        }

        // Measures the popup for its natural size, centres it over the view and shows it above.
        // Example: a view top of 150 and a popup height of 80 give y=70, and with title plus
        // status bar at 120, 70 < 120, so y becomes 150 plus the view's height. The context must
        // be a TitleBarActivity or the cast throws.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setContentView(popupView);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        int popupX = location[0] - popupView.getMeasuredWidth() / 2 + view.getMeasuredWidth() / 2;
        int popupY = location[1] - popupView.getMeasuredHeight();
        if (popupY < ((TitleBarActivity) context).getTitleHeight() + AppDialogUtils.getStatusBarHeight(context))
            popupY = location[1] + view.getMeasuredHeight();
        popupWindow.showAtLocation((View) view.getParent(), Gravity.LEFT | Gravity.TOP, popupX, popupY);

        // Opening the menu stops any voice playback through the adapter.
        adapter.stopPlayVoice();
    }

    /**
     * Hook run at the start of deleteMessage while the message is still in its conversation. It
     * does nothing by default.
     */
    protected void onBeforeDelete() {
    }

    @Override
    public void dismissPopup() {
        // popupWindow is null until the first showPopup, so calling this earlier does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Declared final so every delete keeps the same order: hook, removal, empty-conversation
     * cleanup, broadcast.
     */
    protected final void deleteMessage() {
        onBeforeDelete();

        EMConversation emConversation;
        // Group messages are stored under the group id from getTo(), and other chats are stored
        // under getUserName().
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            emConversation = EMClient.getInstance().chatManager().getConversation(message.getTo());
        } else {
            emConversation = EMClient.getInstance().chatManager().getConversation(message.getUserName());
        }

        emConversation.removeMessage(message.getMsgId());

        // Removing the last message deletes the whole conversation along with its stored messages.
        // It then sends a conversation_removed broadcast ahead of the per-message one.
        if (CollectionUtils.isEmpty(emConversation.getAllMessages())) {
            EMClient.getInstance().chatManager().deleteConversation(emConversation.conversationId(), true);
            BroadcastUtils.sendBroadcast("com.prirarix.whistle.conversation_removed");
        }

        // The message-delete broadcast carries the message id and is sent every time, whether or
        // not the conversation was removed.
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.chat_message_delete", message.getMsgId());
    }

    @Override
    protected void showToast(String text) {
        MessageToast.showText(text);
    }

    @Override
    protected void addExtendPanel() {
        // Panels are added only when either side is admin. A relation panel goes inside
        // extendLayout when that layout exists, and a like panel is appended to this row itself.
        if ("admin".equals(message.getFrom()) || "admin".equals(message.getTo())) {
            if (extendLayout != null) {
                relationPanel = LayoutInflater.from(context)
                        .inflate(com.hyphenate.easeui.R.layout.item_ai_service_relation_panel, null);
                extendLayout.addView(relationPanel);
            }
            servicePanel = MessageExtrasViews.createLikePanel(context);
            addView(servicePanel);
        }
    }

    /**
     * Binds the related-question and feedback data into the panels made by addExtendPanel. For
     * non-admin rows both fields are still null when passed.
     */
    @Override
    protected void updateExtendPanel() {
        // 关联问题
        MessageExtrasViews.bindRelationInfo(context, relationPanel, message);

        // 智能评价
        MessageExtrasViews.bindFeedbackPanel(context, servicePanel, message);
    }
}
