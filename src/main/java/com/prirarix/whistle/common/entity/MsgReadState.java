/*
 * Holds a notice's read and receipt tallies as mutable fields, each set on its own, so a caller
 * can fill it piece by piece.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Read or receipt counts of a sent notice, and when they were fetched (milliseconds); -1 counts
 * are unknown.
 */
public class MsgReadState implements Serializable {
    private String msg_id;
    private int readed_count;
    /**
     * Starts at -1, unlike readed_count at 0, so a fresh state reads as unknown rather than as
     * zero unread.
     */
    private int unread_count = -1;
    private int receipted_count;
    /**
     * Same -1 marker as unread_count; receipted_count still starts at 0, so check the -1 side to
     * tell a fresh state from a fetched one.
     */
    private int unreceipt_count = -1;
    private long update_time;

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getReaded_count() {
        return readed_count;
    }

    public void setReaded_count(int readed_count) {
        this.readed_count = readed_count;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public int getReceipted_count() {
        return receipted_count;
    }

    public void setReceipted_count(int receipted_count) {
        this.receipted_count = receipted_count;
    }

    public int getUnreceipt_count() {
        return unreceipt_count;
    }

    public void setUnreceipt_count(int unreceipt_count) {
        this.unreceipt_count = unreceipt_count;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
