// Stand-in for the EaseUI chat-UI library's EaseChatRow: the base of the rows of a chat.
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.widget.EaseChatMessageList;

/**
 * One message in the chat list. The subclass inflates its layout ({@link #onInflatView}), which
 * holds the common views under these ids: timestamp, bubble, tv_userid (the sender's nick),
 * progress_bar, msg_status (the resend mark), percentage and extend_layout (the last three
 * optional). The base finds them, shows the time when more than five minutes passed since the
 * previous message, and wires bubble, head and resend clicks to the list's listener.
 */
public abstract class EaseChatRow extends LinearLayout {
    protected static final String TAG = EaseChatRow.class.getSimpleName();
    private static final long TIME_GAP = 5 * 60 * 1000L;

    protected LayoutInflater inflater;
    protected Context context;
    public Activity activity;
    public EMMessage message;
    protected int position;
    protected EaseMessageAdapter adapter;
    protected TextView timeStampView;
    protected View bubbleLayout;
    protected TextView usernickView;
    protected TextView percentageView;
    protected ProgressBar progressBar;
    protected View statusView;
    /** Where a row adds panels under its bubble; null when the layout has none. */
    protected ViewGroup extendLayout;
    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        setOrientation(VERTICAL);
        this.context = context;
        this.activity = (Activity) context;
        this.message = message;
        this.position = position;
        this.adapter = (EaseMessageAdapter) adapter;
        this.inflater = LayoutInflater.from(context);
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        bubbleLayout = findViewById(R.id.bubble);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        percentageView = (TextView) findViewById(R.id.percentage);
        extendLayout = (ViewGroup) findViewById(R.id.extend_layout);
        findUserHeadView();
        onFindViewById();
        addExtendPanel();
    }

    /** Fills the row from its message and wires its clicks. */
    public void setUpView(EaseChatMessageList.MessageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (timeStampView != null) {
            boolean show = position == 0
                    || message.getMsgTime() - adapter.getItem(position - 1).getMsgTime() > TIME_GAP;
            timeStampView.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                setupTimeStamp(timeStampView);
            }
        }
        setUserHeadVisibility(VISIBLE);
        setUpHeadAndNick();
        onSetUpView();
        updateExtendPanel();
        bubbleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EaseChatRow.this.itemClickListener == null || !EaseChatRow.this.itemClickListener.onBubbleClick(message)) {
                    onBubbleClick();
                }
            }
        });
        setMessageLongClickListener();
        setUserHeadClickListener();
        setUserHeadLongClickListener();
        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EaseChatRow.this.itemClickListener != null) {
                        EaseChatRow.this.itemClickListener.onResendClick(message);
                    }
                }
            });
        }
    }

    /** Whether the message was sent today. */
    protected boolean showToday() {
        return android.text.format.DateUtils.isToday(message.getMsgTime());
    }

    /** Tells the list's listener that the sender's head was clicked. */
    protected void onHeadClick() {
        if (itemClickListener != null) {
            itemClickListener.onUserAvatarClick(message.direct() == EMMessage.Direct.SEND
                    ? EMClient.getInstance().getCurrentUser() : message.getFrom());
        }
    }

    /**
     * Redraws the row (on the main thread) when sending the message ends or moves on. The callback
     * that was set before any row's (such as the app's on sending) is still called first.
     */
    protected void setMessageSendCallback() {
        EMCallBack current = message.getMessageStatusCallback();
        message.setMessageStatusCallback(new RowCallback(current instanceof RowCallback
                ? ((RowCallback) current).earlier : current));
    }

    /** A row's send callback, chained after the one that was set before. */
    private class RowCallback implements EMCallBack {
        final EMCallBack earlier;

        RowCallback(EMCallBack earlier) {
            this.earlier = earlier;
        }

        @Override
        public void onSuccess() {
            if (earlier != null) {
                earlier.onSuccess();
            }
            updateView();
        }

        @Override
        public void onError(int code, String error) {
            if (earlier != null) {
                earlier.onError(code, error);
            }
            updateView();
        }

        @Override
        public void onProgress(final int progress, String status) {
            if (earlier != null) {
                earlier.onProgress(progress, status);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (percentageView != null) {
                        percentageView.setText(progress + "%");
                    }
                }
            });
        }
    }

    /** Redraws the row when fetching a received message's file ends. */
    protected void setMessageReceiveCallback() {
        setMessageSendCallback();
    }

    /** Shows the download progress that the list keeps for this message on the bar. */
    protected void setDownloadProgressBar(ProgressBar bar) {
        Integer progress = adapter.progressMap.get(message.getMsgId());
        if (progress != null) {
            bar.setProgress(progress);
        }
    }

    private void updateView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUpdateView();
            }
        });
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected abstract void onUpdateView();

    protected abstract void onBubbleClick();

    protected void findUserHeadView() {
    }

    protected void setUpHeadAndNick() {
    }

    protected void setupTimeStamp(TextView timestamp) {
        timestamp.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getMsgTime()));
    }

    protected void setUserHeadVisibility(int visibility) {
    }

    protected void setUserHeadClickListener() {
    }

    protected void setUserHeadLongClickListener() {
    }

    protected void setMessageLongClickListener() {
        bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message);
                }
                return true;
            }
        });
    }

    protected void addExtendPanel() {
    }

    protected void updateExtendPanel() {
    }

    /** Stops this row's voice playback; the chat screen calls it when it closes. */
    protected void stopPlayback() {
    }

    public void dismissPopup() {
    }

    protected void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Ends the row's popup and playback when the chat screen closes. */
    public void release() {
        dismissPopup();
        stopPlayback();
    }
}
