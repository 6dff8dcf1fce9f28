/*
 * Mirrors one sent-list entry; only title, create_time and send_time have setters, so those three
 * can be rewritten in place while the rest keep what the server sent.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A notice in the server's list of the user's sent notices. The title and receipt_opt_json come
 * URL-encoded, the times in seconds; unRead[0].count is the number of receivers yet to read it.
 */
public class MySendNoticeBean implements Serializable {
    private String msg_id;
    private String title;
    /**
     * Seconds as received; after setCreate_time or setSend_time the unit is whatever the caller
     * stored, so note which one you expect.
     */
    private long create_time;
    private long send_time;
    private int isSendFlag;
    private int isCancel;
    private int msg_type;
    private String send_uid;
    /**
     * Raw int kept as sent; unlike NoticeBean there are no boolean helpers here, so callers
     * compare the codes themselves.
     */
    private int is_receipt;
    private int is_authoritative;
    private String revoke_info;
    /**
     * Read the pending count as getUnRead().get(0).getCount(); the list has no default, so it is
     * null when the key is missing and must be checked before indexing.
     */
    private List<UnRead> unRead;
    private int receipted_count;
    private int unreceipt_count;
    /**
     * URL-encoded, so decode it before parsing it as the ReceiptOptBean form.
     */
    private String receipt_opt_json;

    /** One entry of unRead. */
    public static class UnRead implements Serializable {
        private int count;

        public int getCount() {
            return count;
        }
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public int getIsSendFlag() {
        return isSendFlag;
    }

    public int getIsCancel() {
        return isCancel;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getSend_uid() {
        return send_uid;
    }

    public int getIs_receipt() {
        return is_receipt;
    }

    public int getIs_authoritative() {
        return is_authoritative;
    }

    public String getRevoke_info() {
        return revoke_info;
    }

    public List<UnRead> getUnRead() {
        return unRead;
    }

    public int getReceipted_count() {
        return receipted_count;
    }

    public int getUnreceipt_count() {
        return unreceipt_count;
    }

    public String getReceipt_opt_json() {
        return receipt_opt_json;
    }
}
