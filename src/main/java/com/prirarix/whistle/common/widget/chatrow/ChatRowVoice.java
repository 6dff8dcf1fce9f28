package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.ChatConstants;

/**
 * 语音类型消息
 *
 */
public final class ChatRowVoice extends ChatRowMedia {

    // 语音的最大时长
    private static float maxVoiceLength = 60F;
    private ImageView voiceIcon;
    private TextView durationView;
    private ImageView unreadIcon;
    private View bubble;
    private int maxVoiceWidth;

    public ChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout
                .ease_row_received_voice_ws : R.layout.ease_row_sent_voice_ws, this);
    }

    @Override
    protected void onFindViewById() {
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        durationView = (TextView) findViewById(R.id.tv_length);
        unreadIcon = (ImageView) findViewById(R.id.iv_unread_voice);
        bubble = findViewById(R.id.bubble);
    }

    @Override
    protected void onSetUpView() {
        // 根据屏幕宽度计算气泡的最大宽度
        maxVoiceWidth = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() - TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics()) * 2 -
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources()
                        .getDisplayMetrics()));

        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        int len = voiceBody.getLength();
        // 根据语音的最大时长和气泡的最大宽度求语音的实时长度
        int realWidth = (int) (len / maxVoiceLength * maxVoiceWidth);
        // Width grows linearly with length on top of a 60dp base. For example, on a 1080px screen
        // at density 3 the maximum is 1080 - 204 * 2 - 240 = 432px. A 30 s clip then gives 30 / 60
        // * 432 = 216, plus 180, for 396px.
        int baseWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context
                .getResources().getDisplayMetrics());
        realWidth += baseWidth;
        // 更新气泡的宽度
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) bubble
                .getLayoutParams();
        bubbleParams.width = realWidth;

        // A length of zero or less hides the duration (INVISIBLE keeps its space) and skips
        // setLayoutParams.
        if (len > 0) {
            // 播放的时长
            durationView.setText(voiceBody.getLength() + "\"");
            durationView.setVisibility(View.VISIBLE);
            bubble.setLayoutParams(bubbleParams);
        } else {
            durationView.setVisibility(View.INVISIBLE);
        }

        // Rows are set up again on every bind. The animation restarts only for the message whose
        // id matches the one playing; every other row gets the static icon.
        if (message.getMsgId().equals(ChatConstants.playingVoiceMsgId)) {
            startPlayAnimation();
        } else
            showPlayingIcon();

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (message.isListened()) {
                // 隐藏语音未读标志
                unreadIcon.setVisibility(View.INVISIBLE);
            } else {
                // 显示语音未读标志
                unreadIcon.setVisibility(View.VISIBLE);
            }
            EMLog.d(TAG, "it is receive msg");
            // A receive still in progress shows the spinner and registers the receive callback.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                progressBar.setVisibility(View.VISIBLE);
                setMessageReceiveCallback();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }

        } else { // 发送的消息
            handleMessageStatus();
        }
    }

    public void startPlayAnimation() {
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceIcon.setImageResource(R.drawable.voice_from_icon);
            unreadIcon.setVisibility(message.isListened() ? View.INVISIBLE : View.VISIBLE);
        } else {
            voiceIcon.setImageResource(R.drawable.voice_to_icon);
        }
        // voice_from_icon and voice_to_icon must be AnimationDrawable, or the cast below throws.
        Drawable voiceAnimation = voiceIcon.getDrawable();
        ((AnimationDrawable) voiceAnimation).start();
    }

    public void showPlayingIcon() {
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
            voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
        }
    }

    @Override
    protected void onUpdateView() {
        super.onUpdateView();
    }

    @Override
    protected void onBubbleClick() {
        adapter.playVoice(message);
    }


    @Override
    protected void stopPlayback() {
        // Stops playback only for voice messages.
        if (message.getType() == EMMessage.Type.VOICE) {
            adapter.stopPlayVoice();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback whenever the row leaves the window, without checking whether this message
        // is the one playing.
        adapter.stopPlayVoice();
    }

}
