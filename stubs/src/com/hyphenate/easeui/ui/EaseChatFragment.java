// Stand-in for the EaseUI chat-UI library's EaseChatFragment: the chat screen's message list and
// input, which the app's chat fragments extend.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenuBase;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

/**
 * A chat with one user or group (arguments "userId" and "chatType"): the conversation's messages
 * above an input area. Sending stores the message in the conversation and hands it to the IM
 * client; while the screen is shown, messages fetched from the IM server for this chat appear at
 * once, and on each resume the screen asks the IM client to fetch them. The app's subclass gives
 * the rows and the reactions through {@link EaseChatFragmentHelper}. Other arguments: "chat_draft"
 * (the text put in the input) and "hasAtMeMsg"/"firstAtMeMsgId" (the message to show first).
 * The host activity has its own title bar, so this view has none.
 */
public class EaseChatFragment extends Fragment implements EMMessageListener, EaseMessageAdapter.VoicePlayer {
    /** Extend menu items: one picture, several pictures, a file. */
    private static final int ITEM_IMAGE = 1;
    private static final int ITEM_IMAGES = 2;
    private static final int ITEM_FILE = 4;

    public Activity holderAct;
    /** The screen's own input bar; set before {@link #initView()} to replace the default one. */
    public EaseChatPrimaryMenuBase customPrimaryMenu;
    public EaseChatInputMenu inputMenu;
    protected Bundle fragmentArgs;
    protected String toChatUsername;
    protected int chatType;
    protected EaseChatMessageList messageList;
    private EaseChatFragmentHelper chatFragmentHelper;
    private LinearLayout rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        holderAct = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new LinearLayout(holderAct);
        rootView.setOrientation(LinearLayout.VERTICAL);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments();
        chatType = fragmentArgs.getInt("chatType", EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = fragmentArgs.getString("userId");
        initView();
        setUpView();
    }

    /** Builds the message list and the input area. */
    protected void initView() {
        messageList = new EaseChatMessageList(holderAct);
        rootView.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new EaseChatInputMenu(holderAct);
        if (customPrimaryMenu != null) {
            inputMenu.setCustomPrimaryMenu(customPrimaryMenu);
        }
        inputMenu.init();
        rootView.addView(inputMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        EaseChatInputMenu.EaseChatExtendMenuItemClickListener itemListener = new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onExtendMenuItemClick(itemId, view);
                }
            }
        };
        inputMenu.registerExtendMenuItem("拍照", ITEM_IMAGE, itemListener);
        inputMenu.registerExtendMenuItem("图片", ITEM_IMAGES, itemListener);
        inputMenu.registerExtendMenuItem("文件", ITEM_FILE, itemListener);
        inputMenu.setChatInputMenuListener(new EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                sendTextMessage(content);
            }

            @Override
            public void onGuideBtnClicked() {
                showRobotGuideDialog();
            }

            @Override
            public boolean onPressRecogVoiceTouch(View v, MotionEvent event) {
                return false;
            }

            @Override
            public void onToggleExtendClicked() {
                inputMenu.toggleExtendMenu();
            }
        });
    }

    /** Shows the conversation (marked read), the draft and, when asked, the first @-me message. */
    protected void setUpView() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        onMessageListInit();
        String draft = fragmentArgs.getString("chat_draft");
        if (!TextUtils.isEmpty(draft)) {
            EditText editText = inputMenu.getPrimaryMenu().getEditText();
            editText.setText(draft);
            editText.setSelection(draft.length());
        }
        if (fragmentArgs.getBoolean("hasAtMeMsg", false)) {
            messageList.selectMessage(fragmentArgs.getString("firstAtMeMsgId"));
        }
    }

    protected void onMessageListInit() {
        messageList.init(toChatUsername, chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider(),
                new EaseChatMessageList.MessageListItemClickListener() {
                    @Override
                    public void onResendClick(EMMessage message) {
                        showResendDialog(message);
                    }

                    @Override
                    public boolean onBubbleClick(EMMessage message) {
                        return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
                    }

                    @Override
                    public void onBubbleLongClick(EMMessage message) {
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onMessageBubbleLongClick(message);
                        }
                    }

                    @Override
                    public void onUserAvatarClick(String username) {
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onAvatarClick(username);
                        }
                    }

                    @Override
                    public void onUserAvatarLongClick(String username) {
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onAvatarLongClick(username);
                        }
                    }
                }, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().loadAllConversations();
            }
        }, "em-fetch").start();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; messageList != null && i < messageList.getChildCount(); i++) {
            if (messageList.getChildAt(i) instanceof com.hyphenate.easeui.widget.chatrow.EaseChatRow) {
                ((com.hyphenate.easeui.widget.chatrow.EaseChatRow) messageList.getChildAt(i)).release();
            }
        }
    }

    /** Shows the fetched messages of this chat, marked read, as they arrive (any thread). */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            String id = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            if (id.equals(toChatUsername)) {
                holderAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
                        if (conversation != null && isResumed()) {
                            conversation.markAllMessagesAsRead();
                        }
                        messageList.refreshSelectLast();
                    }
                });
                return;
            }
        }
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    protected void sendTextMessage(String content) {
        if (!TextUtils.isEmpty(content)) {
            sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
            EaseAtMessageHelper.get().cleanToAtUserList();
        }
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    /** Marks a group message as such, lets the helper add its attributes, sends it and shows it. */
    protected void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
    }

    protected void resendMessage(EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refresh();
    }

    /** Asks before sending a failed message again; by default it is sent again at once. */
    protected void showResendDialog(EMMessage message) {
        resendMessage(message);
    }

    /** The robot's guide; other chats have none. */
    protected void showRobotGuideDialog() {
    }

    /** Whether the fragment used the back press. */
    public boolean onBackPressed() {
        return false;
    }

    /** Picking a file to send; the app's fragment opens its file picker. */
    protected void selectFileFromLocal() {
    }

    /** Plays the first voice message and queues the rest; the app's fragment has the player. */
    @Override
    public void playVoice(List<EMMessage> messages) {
    }

    @Override
    public void stopPlayVoice() {
    }

    /** Inserts "@name" and the mention mark into the input; autoAddAtSymbol false when "@" was typed. */
    protected void inputAtUsername(String username, boolean autoAddAtSymbol) {
        if (chatType != EaseConstant.CHATTYPE_GROUP || TextUtils.isEmpty(username)) {
            return;
        }
        EaseAtMessageHelper.get().addAtUser(username);
        inputMenu.getPrimaryMenu().onTextInsert((autoAddAtSymbol ? "@" : "") + username + EaseConstant.AT_MARK + " ");
    }

    protected void inputAtUsername(String username) {
        inputAtUsername(username, true);
    }

    public void refresh() {
        if (messageList != null) {
            messageList.refresh();
        }
    }

    /** The message with this id was deleted from the conversation. */
    public void onMessageDelete(String msgId) {
        refresh();
    }

    public String getInputText() {
        return inputMenu.getPrimaryMenu().getEditText().getText().toString();
    }

    /** The stand-in's chat view has no title bar of its own, so there is nothing to hide. */
    public void hideTitleBar() {
    }

    protected void showToast(String text) {
        Toast.makeText(holderAct, text, Toast.LENGTH_SHORT).show();
    }

    /** What the app's chat fragment adds to the chat. */
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** True when the click was handled. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** Item 1 one picture, 2 several pictures, 4 a file; true when handled. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }
}
