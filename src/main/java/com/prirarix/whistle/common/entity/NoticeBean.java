/*
 * Holds a notice's fields with getters and setters, plus boolean helpers that read the integer
 * flags. isCancel and is_authoritative count as true only at 1; is_receipt splits into mark (1)
 * and receipt with options (2), and is_receipted_flag uses the same two codes for what the user
 * has done. readState starts as a fresh MsgReadState, and extraForEntry is transient, so Java
 * serialization drops it.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A notice, app message or system message, from the server (msg_info items) or the local
 * database. Times are milliseconds once stored (the server sends seconds). An entry row of the
 * received list (an app's or the system messages' latest message) carries an EntryEntity.
 */
public class NoticeBean implements Serializable {
    private String msg_id;
    private int msg_type;
    private String title;
    private String msg_content;
    private String send_uid;
    private long send_time;
    private long create_time;
    private long recv_time;
    /**
     * Only 0 means scheduled; every other value makes isScheduleSend false. Since an int defaults
     * to 0, a notice built or parsed without this field counts as scheduled.
     */
    private int isSendFlag;
    /**
     * Codes read by isMark (1) and isReceipt (2); 0 or any other value makes both false, so
     * neither kind of receipt applies.
     */
    private int is_receipt;
    /** Receipt options JSON; "" when the notice asks for none. */
    private String receipt_opt_json = "";
    private int is_authoritative;
    private int isCancel;
    private String revoke_info;
    private String app_id;
    private AppBean app_info;
    private UserBean user_info;
    private boolean is_read;
    private boolean is_collected;
    /**
     * Checked by isMarked (1) and isReceipted (2); the default 0 makes both false.
     */
    private int is_receipted_flag;
    private String receipt_opt;
    private String receipt_opt_info;
    /** Read counts of a sent notice; unknown (-1) until the sent list brings them. */
    private MsgReadState readState = new MsgReadState();
    private String customContent;
    /**
     * Transient: a copy restored by Java serialization has null here, so code building an entry
     * row must set it again after any such round trip.
     */
    private transient EntryEntity extraForEntry;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getSend_uid() {
        return send_uid;
    }

    public void setSend_uid(String send_uid) {
        this.send_uid = send_uid;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getRecv_time() {
        return recv_time;
    }

    public void setRecv_time(long recv_time) {
        this.recv_time = recv_time;
    }

    public int getIsSendFlag() {
        return isSendFlag;
    }

    public void setIsSendFlag(int isSendFlag) {
        this.isSendFlag = isSendFlag;
    }

    public int getIs_receipt() {
        return is_receipt;
    }

    public void setIs_receipt(int is_receipt) {
        this.is_receipt = is_receipt;
    }

    public String getReceipt_opt_json() {
        return receipt_opt_json;
    }

    /**
     * Setting null overrides the "" default, so readers must handle both null and empty.
     */
    public void setReceipt_opt_json(String receipt_opt_json) {
        this.receipt_opt_json = receipt_opt_json;
    }

    public int getIs_authoritative() {
        return is_authoritative;
    }

    public void setIs_authoritative(int is_authoritative) {
        this.is_authoritative = is_authoritative;
    }

    public int getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(int isCancel) {
        this.isCancel = isCancel;
    }

    public String getRevoke_info() {
        return revoke_info;
    }

    public void setRevoke_info(String revoke_info) {
        this.revoke_info = revoke_info;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setApp_info(AppBean app_info) {
        this.app_info = app_info;
    }

    public void setUser_info(UserBean user_info) {
        this.user_info = user_info;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public void setIs_receipted_flag(int is_receipted_flag) {
        this.is_receipted_flag = is_receipted_flag;
    }

    public void setReceipt_opt(String receipt_opt) {
        this.receipt_opt = receipt_opt;
    }

    public void setReceipt_opt_info(String receipt_opt_info) {
        this.receipt_opt_info = receipt_opt_info;
    }

    /**
     * Non-null on a new object, since the field starts with a fresh MsgReadState; a parser or
     * setReadState can still replace it.
     */
    public MsgReadState getReadState() {
        return readState;
    }

    /**
     * Replaces the whole state object; passing null makes getReadState return null and loses the
     * -1 defaults.
     */
    public void setReadState(MsgReadState readState) {
        this.readState = readState;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    public EntryEntity getExtraForEntry() {
        return extraForEntry;
    }

    public void setExtraForEntry(EntryEntity extraForEntry) {
        this.extraForEntry = extraForEntry;
    }

    /**
     * What an entry row shows: entryType 1 for the system messages entry, 0 for an app's entry;
     * its unread count and the latest message behind it.
     */
    public static class EntryEntity implements Serializable {
        public int entryType;
        public int unreadCount;
        /**
         * Another NoticeBean, the latest message behind the row; because the outer extraForEntry
         * is transient, this link is not kept when the outer notice is serialized.
         */
        public NoticeBean relatedAppMessage;
    }

    public AppBean getApp_info() {
        return app_info;
    }

    public boolean isRead() {
        return is_read;
    }

    /** Held by the server until its send time (isSendFlag 0); 1 means sent at once. */
    public boolean isScheduleSend() {
        // An unset isSendFlag stays 0, so isScheduleSend returns true for it; e.g. isSendFlag 1 or
        // 2 both give false.
        return isSendFlag == 0;
    }

    public UserBean getUser_info() {
        return user_info;
    }

    public boolean isCollected() {
        return is_collected;
    }

    public int getIs_receipted_flag() {
        return is_receipted_flag;
    }

    public String getReceipt_opt() {
        return receipt_opt;
    }

    public String getReceipt_opt_info() {
        return receipt_opt_info;
    }

    public boolean isCancel() {
        // Strict match: 0, 2 or any value other than 1 reads as not cancelled.
        return isCancel == 1;
    }

    public boolean isAuthoritative() {
        // Same strict match as isCancel: only 1 marks the notice as authoritative.
        return is_authoritative == 1;
    }

    /** Asks for a receipt with options (is_receipt 2). */
    public boolean isReceipt() {
        return is_receipt == 2;
    }

    /** Asks to be marked as received (is_receipt 1). */
    public boolean isMark() {
        return is_receipt == 1;
    }

    public boolean isReceipted() {
        // 2 mirrors is_receipt's code for a receipt with options; e.g. is_receipted_flag 1 gives
        // isReceipted false and isMarked true.
        return is_receipted_flag == 2;
    }

    public boolean isMarked() {
        return is_receipted_flag == 1;
    }
}
