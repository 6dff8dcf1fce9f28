// Stand-in for the EaseUI chat-UI library's EaseMessageAdapter: the rows of a chat's message list.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of one conversation, oldest first; the app's row provider makes each row. It also
 * keeps the progress of file downloads by message id and hands voice playback to the chat screen.
 */
public class EaseMessageAdapter extends BaseAdapter {
    private final String conversationId;
    private final EaseCustomChatRowProvider provider;
    private final EaseChatMessageList.MessageListItemClickListener itemClickListener;
    private final VoicePlayer voicePlayer;
    private List<EMMessage> messages = Collections.emptyList();
    /** Download progress (0-100) of the file messages being fetched, by message id. */
    public final Map<String, Integer> progressMap = new HashMap<>();

    public EaseMessageAdapter(Context context, String conversationId, EaseCustomChatRowProvider provider,
                              EaseChatMessageList.MessageListItemClickListener itemClickListener, VoicePlayer voicePlayer) {
        this.conversationId = conversationId;
        this.provider = provider;
        this.itemClickListener = itemClickListener;
        this.voicePlayer = voicePlayer;
    }

    /** Reads the conversation's messages again and redraws. */
    public void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        messages = conversation == null ? Collections.<EMMessage>emptyList() : conversation.getAllMessages();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return provider == null ? 1 : provider.getCustomChatRowTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return provider == null ? 0 : provider.getCustomChatRowType(getItem(position));
    }

    /** Each bind makes a new row, as rows take their message when they are made. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EaseChatRow row = provider.getCustomChatRow(getItem(position), position, this);
        row.setUpView(itemClickListener);
        return row;
    }

    /** Plays the voice message, then the later received voice messages not yet heard. */
    public void playVoice(EMMessage message) {
        List<EMMessage> list = new ArrayList<>();
        list.add(message);
        for (int i = messages.indexOf(message) + 1; i > 0 && i < messages.size(); i++) {
            EMMessage next = messages.get(i);
            if (next.getType() == EMMessage.Type.VOICE && next.direct() == EMMessage.Direct.RECEIVE && !next.isListened()) {
                list.add(next);
            }
        }
        voicePlayer.playVoice(list);
    }

    public void stopPlayVoice() {
        voicePlayer.stopPlayVoice();
    }

    /** The pictures of the conversation's image messages, the local file where it exists. */
    public ArrayList<String> getImagePathList() {
        ArrayList<String> list = new ArrayList<>();
        for (EMMessage message : messages) {
            if (message.getBody() instanceof EMImageMessageBody) {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                list.add(body.getLocalUrl() != null && new File(body.getLocalUrl()).exists()
                        ? body.getLocalUrl() : body.getRemoteUrl());
            }
        }
        return list;
    }

    public void updateProgressMap(String msgId, int progress) {
        progressMap.put(msgId, progress);
    }

    public void removeSingleProgress(String msgId) {
        progressMap.remove(msgId);
    }

    /** The chat screen's voice playback. */
    public interface VoicePlayer {
        void playVoice(List<EMMessage> messages);

        void stopPlayVoice();
    }
}
