/*
 * Base row for plain text messages, which ChatRowAppCard extends. It inflates the received or sent
 * text layout and renders the body with formatting and emoji spans. It also wires link taps, the
 * long-press popup and the bubble's pressed state. It then either shows the send status or sends a
 * read receipt. Subclasses reuse handleMessageStatus at the end of their own setup.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.TextFormatUtils;
import com.prirarix.whistle.common.utils.DelayedClickLinkMovement;

public class ChatRowText extends PersonalChatRow {

    /**
     * Bound in onFindViewById. ChatRowAppCard's onFindViewById doesn't set it, and its onSetUpView
     * doesn't use it.
     */
    protected TextView contentView;

    public ChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout
                .ease_row_received_message_ws : R.layout.ease_row_sent_message_ws, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    public void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // The text is formatted first, and emoji spans are then applied to the formatted result.
        Spannable span = EaseSmileUtils.getSmiledText(context, TextFormatUtils.formatContent
                (txtBody.getMessage()));
        // 设置内容
        contentView.setText(span, TextView.BufferType.SPANNABLE);
        // The link movement method lets the link spans in the text respond to taps.
        contentView.setMovementMethod(DelayedClickLinkMovement.getInstance());

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopup(bubbleLayout);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        contentView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The touch state is copied onto the bubble so the whole bubble shows as
                    // pressed while the text is touched.
                    bubbleLayout.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==
                        MotionEvent.ACTION_CANCEL) {
                    bubbleLayout.setPressed(false);
                }
                // Returning false lets the movement method and the long-click handling still
                // receive the event.
                return false;
            }
        });

        handleMessageStatus();
    }

    /**
     * Sent messages show their delivery state, and received messages trigger a read receipt.
     */
    protected void handleMessageStatus() {
        if (message.direct() == EMMessage.Direct.SEND) {
            // The status is mapped onto two views: CREATE and INPROGRESS show the progress bar,
            // SUCCESS hides both views, and FAIL shows only the status view.
            setMessageSendCallback();
            LogUtils.d(TAG, "handle text message -- > " + message.status() + " ---> "
                    + message);
            switch (message.status()) {
                case CREATE: {
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                }
                break;
                case SUCCESS: {
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                }
                break;
                case FAIL: {
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                }
                break;
                case INPROGRESS: {
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
            }
        } else {
            // 发送已读回执
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(),
                            message.getMsgId());
                    message.setAcked(true);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onUpdateView() {
        // Refreshes every row of the adapter, not only this one.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }

}
