package com.prirarix.whistle.module.chat.view;

import android.text.TextUtils;

import com.prirarix.whistle.common.entity.SpanActionBean;

/**
 * Sends the robot chat's opening question once the chat is set up: with a question id it asks
 * that question (as a picked suggestion), otherwise it sends the text as typed.
 */
final class SendDirectlyRunnable implements Runnable {
    private final RobotChatFragment fragment;
    private final String questionId;
    private final String text;

    SendDirectlyRunnable(RobotChatFragment fragment, String questionId, String text) {
        this.fragment = fragment;
        this.questionId = questionId;
        this.text = text;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(questionId)) {
            fragment.sendTextMessage(text);
        } else {
            SpanActionBean bean = new SpanActionBean();
            bean.setText(text);
            bean.setQuestionId(questionId);
            bean.setActionType(2);
            fragment.onActionClick(bean);
        }
    }
}
