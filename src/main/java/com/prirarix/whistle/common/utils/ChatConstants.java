package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.prirarix.whistle.common.app.WhistleApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Despite its name, the chat's voice message player: plays one voice message at a time through
 * the earpiece or the speaker (the chat setting), then the queued pendingMessages in turn, and
 * tells its listener when each starts, stops or fails. Playing a received message marks it heard.
 */
public class ChatConstants {
    public static final String TAG = "VoicePlayer";
    /** The id of the message playing now, or null; rows read it to show their animation. */
    public static String playingVoiceMsgId;

    public EMMessage currentMessage;
    public boolean isPlaying;
    /** The messages to play after the current one. */
    public final List<EMMessage> pendingMessages = new ArrayList<>();
    private final VoicePlayListener listener;
    private final Activity activity;
    private MediaPlayer player;

    public ChatConstants(VoicePlayListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void play(final EMMessage message) {
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        String path = body.getLocalUrl() != null && new File(body.getLocalUrl()).exists()
                ? body.getLocalUrl() : body.getRemoteUrl();
        boolean earphone = WhistleApplication.getInstance().imSettingManager.isEarphoneMode();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(earphone ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!earphone);
        stop();
        player = new MediaPlayer();
        player.setAudioStreamType(earphone ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            LogUtils.e(TAG, "play failed: " + e);
            player.release();
            player = null;
            listener.onPlayFailed(message.getMsgId());
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                if (!pendingMessages.isEmpty()) {
                    play(pendingMessages.remove(0));
                }
            }
        });
        currentMessage = message;
        isPlaying = true;
        playingVoiceMsgId = message.getMsgId();
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
            message.setListened(true);
            EMClient.getInstance().chatManager().updateMessage(message);
        }
        player.start();
        listener.onPlayStart(message.getMsgId());
    }

    /** Stops the message playing now; the queue stays. */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (isPlaying) {
            isPlaying = false;
            playingVoiceMsgId = null;
            listener.onPlayStop(currentMessage.getMsgId());
        }
    }

    /** Told, by message id, how playback goes. */
    public interface VoicePlayListener {
        void onPlayStart(String msgId);

        void onPlayStop(String msgId);

        void onPlayFailed(String msgId);
    }
}
