package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One entry of a robot message's "action_info" or of a related-questions list: a text line and
 * what tapping it does (actionType 1 plain text, 2 ask the question questionId, 3 set the server
 * time and close the chat). startIndex is where the line starts in the row's text.
 */
public class SpanActionBean implements Serializable {
    private String text;
    private int actionType;
    private String questionId;
    private String time;
    private int startIndex;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTime() {
        return time;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
