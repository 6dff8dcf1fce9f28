/*
 * Hosts one conversation, single or group, inside a swipe-back screen. initChat reads the intent
 * extras, builds the title bar, then adds or replaces an EaseChatFragment (the robot variant when
 * opened for service) whose arguments carry the chat id, type, draft and unread hints. A receiver
 * registered in onCreate keeps the title, voice-mode icon and message list current, and closes the
 * screen when the user leaves the group or the group is destroyed. On destroy and on switching
 * chats, the conversation is marked read and the input is saved as a draft with its @-mentions
 * under keys built from chatId. Download tasks in listeners are cancelled on swipe-back or on a
 * confirmed exit.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.model.AtInfo;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseUtils;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.swipeback.SwipeBackLayout;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.baselib.util.DialogButtonClickListener;
import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatActivity extends SwipeBackActivity {
    public static final String TAG = ChatActivity.class.getSimpleName();
    private IMSettingManager imSettingManager;
    /**
     * Conversation id taken from the "uid" extra, or "admin" when that extra is missing. It is
     * also the suffix of the "chat_draft_" and "at_list_" preference keys, so it must still name
     * the old chat when saveDraft runs.
     */
    public String chatId;
    private String chatName;
    /**
     * Chat type from the intent, defaulting to single. It decides the title, whether the group
     * detail button shows, and whether @-mentions are restored.
     */
    private int chatType;
    private TextView titleTextView;
    private ImageView voiceModelIcon;
    private ImageView notDisturbIcon;
    private EaseChatFragment chatFragment;
    private FragmentManager fragmentManager;
    private TextView groupDetailView;
    /**
     * Read before initChat, which uses it to pick RobotChatFragment and to hide the voice-mode
     * icon.
     */
    private boolean isForService;

    /**
     * Download tasks added from outside this class. removeListener drops one entry;
     * onSwipeFinished and finishChat cancel every task and clear the list.
     */
    public List<FileDownloader.DownloadTask> listeners = new ArrayList<FileDownloader.DownloadTask>();
    /**
     * Together with a non-empty listeners list, this makes exitChat ask for confirmation before
     * cancelling downloads. removeListener resets it once the list empties.
     */
    public boolean isDownloading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When chat is switched off by config, the screen closes before any view, fragment or
        // receiver is set up. onDestroy then finds chatFragment null and skips teardown.
        if (application.cloudConfig != null && !WhistleUtils.isChatOpen()) {
            MessageToast.showResId(this, R.string.core_chat_closed);
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);

        // Must be read before initChat, which consults it when building the title and the
        // fragment.
        isForService = getIntent().getBooleanExtra("key_is_for_service", false);
        initChat();

        // Registered after initChat, so chatId is already non-null when any of these actions
        // arrive.
        BroadcastUtils.register(receiver,
                "com.prirarix.whistle.update_user",
                "com.prirarix.whistle.chat_message_delete",
                "com.prirarix.whistle.chat_refresh_list",
                "com.prirarix.whistle.action_fetch_group_info_succeed",
                "com.prirarix.whistle.action_emgroup_user_removed",
                "com.prirarix.whistle.action_emgroup_destroy",
                "com.prirarix.whistle.action_voice_play_model_changed");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate closed early, no receiver was registered and chatFragment is null, so
        // teardown is skipped.
        if (chatFragment == null) {
            return;
        }
        BroadcastUtils.unregister(receiver);
        // Failures here are printed and swallowed. markAllMessagesRead runs first, so if it
        // throws, the draft is not saved.
        try {
            markAllMessagesRead();
            saveDraft();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action; any action not listed falls through with no effect.
            if (intent.getAction().equals("com.prirarix.whistle.update_user")) {
                if (chatFragment != null) {
                    chatFragment.refresh();
                }
                UserBean user = (UserBean) intent.getSerializableExtra("data");
                // Only the part of chatId before the first "_" is compared. For example, chatId
                // "42_a" matches user id "42"; a chatId without "_" is compared whole.
                if (user != null && user.getUser_id().equals(chatId.split("_")[0])) {
                    setTitleText(user.getName());
                }
            } else if (intent.getAction().equals("com.prirarix.whistle.chat_refresh_list")) {
                if (chatFragment != null) {
                    chatFragment.refresh();
                }
            } else if (intent.getAction().equals("com.prirarix.whistle.chat_message_delete")) {
                if (chatFragment != null) {
                    String message = intent.getStringExtra("data");
                    chatFragment.onMessageDelete(message);
                }
            } else if (intent.getAction().equals("com.prirarix.whistle.action_fetch_group_info_succeed")) {
                // Acts only when chatType is 2, and rebuilds the title from the locally cached
                // group's member count.
                if (chatType == 2) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(chatId);
                    if (group != null) {
                        setGroupTitle(group);
                    }
                }
            } else if (intent.getAction().equals("com.prirarix.whistle.action_emgroup_user_removed")) {
                String groupId = intent.getStringExtra("groupId");
                String groupName = intent.getStringExtra("groupName");
                if (chatId.equals(groupId)) {
                    // The toast appears only when this screen is on top, but the screen finishes
                    // either way.
                    if (application.topActivity == ChatActivity.this) {
                        showToast(getString(R.string.remove_from, groupName));
                    }
                    finish();
                }
            } else if (intent.getAction().equals("com.prirarix.whistle.action_emgroup_destroy")) {
                String groupId = intent.getStringExtra("groupId");
                String groupName = intent.getStringExtra("groupName");
                if (chatId.equals(groupId)) {
                    if (application.topActivity == ChatActivity.this) {
                        showToast(getString(R.string.group_destroy, groupName));
                    }
                    finish();
                }
            } else if (intent.getAction().equals("com.prirarix.whistle.action_voice_play_model_changed")) {
                updateVoiceModelIcon();
            }
        }
    };

    /**
     * The unread-changed broadcast is sent only when the SDK returns a conversation for chatId.
     */
    private void markAllMessagesRead() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            BroadcastUtils.sendBroadcast("com.prirarix.whistle.converastion_unread_changed");
        }
    }

    /**
     * The draft text is always stored. The @ list is written as JSON only when the text contains
     * the @ mark and the helper finds entries, so an empty result leaves the previously stored
     * list untouched; text without the mark stores "". The helper's in-memory list is then
     * cleared, and initChat restores it from preferences for group chats.
     */
    private void saveDraft() {
        String message = chatFragment.getInputText();
        PreferenceUtils.putString("chat_draft_" + chatId, message);
        if(message.contains(EaseConstant.AT_MARK)){
            List<AtInfo> atInfoList = EaseAtMessageHelper.get().getAtInfoList(message);
            if(!CollectionUtils.isEmpty(atInfoList)){
                PreferenceUtils.putString("at_list_" + chatId, WhistleUtils.gson.toJson(atInfoList));
            }
        }else{
            PreferenceUtils.putString("at_list_" + chatId, "");
        }
        EaseAtMessageHelper.get().cleanToAtUserList();
    }

    @Override
    protected View createLeftView() {
        View view = generateDefaultLeftView();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The back arrow takes the same exitChat path as the back key.
                exitChat();
            }
        });
        return view;
    }

    @Override
    protected View createRightView() {
        // initChat sets this view's visibility, so it must already exist when initChat runs.
        groupDetailView = generateTextRightView(R.string.chat_group_detail);
        groupDetailView.setOnClickListener(new ContinuousClickListener(1000) {

            @Override
            public void onContinuousClick(View arg0) {
                // 跳转到聊天详情
                // chatId is the group id; a group missing locally is reported by the detail screen.
                Intent intent = new Intent(ChatActivity.this, UserGroupDetailActivity.class);
                intent.putExtra("KEY_from_chat_group", true);
                // The detail screen receives chatId as the group id.
                intent.putExtra("groupId", chatId);
                startActivity(intent);
            }
        });
        return groupDetailView;
    }

    /**
     * Order matters here. The draft is saved and messages are marked read while chatId still names
     * the old chat; setIntent and initChat then switch to the new chat. The download flag is kept
     * only while downloads are still listed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        saveDraft();
        markAllMessagesRead();
        setIntent(intent);
        initChat();
        isDownloading = isDownloading && !CollectionUtils.isEmpty(listeners);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title bar is hidden again on every resume, not only when the fragment is created.
        if (chatFragment != null) {
            chatFragment.hideTitleBar();
        }
        // Removes any pending notification for this chat. For groups, it also refreshes the mute
        // icon and drops this group from the helper's @-me set.
        EaseUI.getInstance().getNotifier().cancelNotification(chatId);
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            updateNotDisturbFlag(chatId);
            EaseAtMessageHelper.get().removeAtMeGroup(chatId);
        }
    }

    /**
     * Runs from both onCreate and onNewIntent. Each call inflates a fresh title view, adds another
     * swipe listener, and builds a new fragment from the current intent.
     */
    private void initChat() {
        imSettingManager = WhistleApplication.getInstance().imSettingManager;
        View chatTitleView = LayoutInflater.from(this).inflate(R.layout.chat_title_view_layout, null);
        setTitleCenterView(chatTitleView);
        titleTextView = (TextView) chatTitleView.findViewById(R.id.tv_title_name);
        voiceModelIcon = (ImageView) chatTitleView.findViewById(R.id.iv_voice_model_flag);
        notDisturbIcon = (ImageView) chatTitleView.findViewById(R.id.iv_not_disturb_flag);
        voiceModelIcon.setVisibility(isForService ? View.GONE : View.VISIBLE);
        updateVoiceModelIcon();
        swipeBackHelper.swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onSwipeStarted() {
            }

            @Override
            public void onSwipeFinished() {
                // A finished swipe-back cancels every pending download and clears the list without
                // asking, unlike exitChat.
                if (!CollectionUtils.isEmpty(listeners)) {
                    for (FileDownloader.DownloadTask l : listeners) {
                        l.cancel();
                    }
                    listeners.clear();
                }
            }
        });


        chatId = getIntent().getStringExtra("uid");
        if (chatId == null) {
            chatId = "admin";
            LogUtils.e(TAG, "input jid is null !!!");
        }
        LogUtils.d(TAG, "input jid is " + chatId);

        // When opened from a notification, the conversation is marked read immediately. The unread
        // broadcast is sent even if no conversation exists.
        boolean comeFromStatusBar = getIntent().getBooleanExtra("statusbar", false);
        if (comeFromStatusBar) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
            if (conversation != null) {
                conversation.markAllMessagesAsRead();
            }
            BroadcastUtils.sendBroadcast("com.prirarix.whistle.converastion_unread_changed");
        }

        chatType = getIntent().getIntExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            // 显示userId对应的userName
            chatName = getIntent().getStringExtra("name");
            setTitleText(chatName);

            // 本地没有该用户信息时从服务器获取
            if (application.noticeManager.getUserInfo(chatId) == null) {
                ApiClient.getInstance().getUserInfoById(chatId);
            }
        } else {

            // The group comes from the local SDK cache and may be null. In that case the title
            // falls back to the raw chatId.
            EMGroup group = EMClient.getInstance().groupManager().getGroup(chatId);
            WhistleApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<EMGroup> accountGroups = new ArrayList<>();
                    List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
                    if (!CollectionUtils.isEmpty(groups)) {
                        accountGroups.addAll(groups);
                    }
                }
            });
            if (group != null) {
                setGroupTitle(group);
                updateNotDisturbFlag(group.getGroupId());
            } else {
                // 显示userId
                setTitleText(chatId);
            }
            //获取草稿中的@信息
            String atListJson = PreferenceUtils.getString("at_list_" + chatId, "");
            // Rebuilds the pending @ list from the JSON that saveDraft stored, but only for group
            // chats.
            if (!TextUtils.isEmpty(atListJson)) {
                Type type = new TypeToken<List<AtInfo>>() {
                }.getType();
                List<AtInfo> atUserList = WhistleUtils.gson.fromJson(atListJson, type);
                EaseAtMessageHelper.get().initToAtUserList(atUserList);
            }
        }

        // The group detail button shows only for groups; every other type hides it.
        groupDetailView.setVisibility(chatType == EaseConstant.CHATTYPE_GROUP ? View.VISIBLE : View.GONE);

        String draft = PreferenceUtils.getString("chat_draft_" + chatId, "");
        String defaultText = getIntent().getStringExtra("extra_chat_default_text");
        boolean sendDirectly = getIntent().getBooleanExtra("send_directly", false);
        String questionId = getIntent().getStringExtra("question_id");


        chatFragment = isForService ? new RobotChatFragment() : new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("chatType", chatType);
        args.putString("userId", chatId);
        // A non-empty default text from the intent takes priority over the saved draft.
        args.putString("chat_draft", TextUtils.isEmpty(defaultText) ? draft : defaultText);
        args.putBoolean("send_directly", sendDirectly);
        // A missing question id is passed as "" rather than null.
        args.putString("question_id", TextUtils.isEmpty(questionId) ? "" : questionId);
        args.putInt("newMsgCount", getIntent().getIntExtra("newMsgCount", 0));
        args.putString("lastMsgId", getIntent().getStringExtra("lastMsgId"));
        args.putBoolean("hasAtMeMsg", getIntent().getBooleanExtra("hasAtMeMsg", false));
        args.putString("firstAtMeMsgId", getIntent().getStringExtra("firstAtMeMsgId"));
        chatFragment.setArguments(args);
        chatFragment.hideTitleBar();

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first fragment is added; later calls replace it, so switching chats in onNewIntent
        // swaps the fragment instead of stacking a second one.
        if (fragmentManager.getFragments().size() == 0) {
            fragmentTransaction.add(R.id.fragment_container, chatFragment).commit();
        } else {
            fragmentTransaction.replace(R.id.fragment_container, chatFragment).commit();
        }
    }

    private void setGroupTitle(EMGroup group) {
        // A positive member count gives the counted title. For example, 5 members passes "5" to
        // the format string; otherwise the generic group title is used.
        if (group != null && EaseUtils.getMemberCount(group) > 0) {
            setTitleText(getString(R.string.group_chat_with_count, EaseUtils.getMemberCount(group) + ""));
        } else {
            setTitleText(getString(R.string.user_group));
        }
    }

    private void setTitleText(String titleText) {
        titleTextView.setText(titleText);
    }

    private void updateVoiceModelIcon() {
        voiceModelIcon.setImageResource(imSettingManager.isEarphoneMode() ?
                R.drawable.icon_head_phone : R.drawable.icon_speaker_phone);
    }

    private void updateNotDisturbFlag(String groupId) {
        // INVISIBLE keeps the icon's space in the title layout, so the title does not shift when
        // mute changes.
        notDisturbIcon.setVisibility(imSettingManager.isGroupMuted(groupId) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * There are three exits. With no downloads the screen just finishes. With downloads but
     * isDownloading false, finishChat cancels them and finishes. With isDownloading true, a
     * non-cancelable dialog asks first, and only its OK button leads to finishChat.
     */
    public void exitChat() {
        if (!CollectionUtils.isEmpty(listeners)) {
            if (isDownloading) {
                AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
                LayoutInflater inflate = LayoutInflater.from(this);
                final View main = inflate.inflate(R.layout.down_loading_exit_confirm_dialog_layout, null);
                main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                dialog.show();
                main.findViewById(R.id.ok).setOnClickListener(new DialogButtonClickListener(dialog, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishChat();
                    }
                }));
                main.findViewById(R.id.cancel).setOnClickListener(new DialogButtonClickListener(dialog, null));
                // The custom view is set after show(); the dialog's OK and cancel listeners were
                // attached to this view above.
                dialog.setContentView(main);
            } else {
                finishChat();
            }
        } else {
            finish();
        }
    }

    /**
     * Matches by identity and removes every equal entry. isDownloading goes false once the list is
     * empty.
     */
    public void removeListener(FileDownloader.DownloadTask l) {
        for (Iterator<FileDownloader.DownloadTask> i = listeners.iterator(); i.hasNext(); ) {
            FileDownloader.DownloadTask t = i.next();
            if (t == l) {
                i.remove();
            }
        }
        if (CollectionUtils.isEmpty(listeners)) {
            isDownloading = false;
        }
    }

    private void finishChat() {
        // finish() sits inside the non-empty check. Both callers reach this method only after
        // exitChat saw a non-empty list.
        if (!CollectionUtils.isEmpty(listeners)) {
            for (FileDownloader.DownloadTask l : listeners) {
                l.cancel();
            }
            listeners.clear();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The robot fragment may consume the back key first; otherwise back goes through exitChat.
        if (chatFragment instanceof RobotChatFragment && ((RobotChatFragment)chatFragment).onBackPressed()) {
            return;
        }
        exitChat();
    }

}
