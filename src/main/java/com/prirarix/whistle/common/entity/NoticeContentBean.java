/*
 * Holds a parsed message body; only img_path and file start as empty lists, so message,
 * rich_message and et_link stay null when the JSON omits them.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The JSON inside an app message's msg_content: plain texts under message, or HTML under
 * rich_message.
 */
public class NoticeContentBean implements Serializable {
    private List<String> message;
    private List<String> rich_message;
    private String rich_style;
    private List<String> img_path = new ArrayList<>();
    private List<String> et_link;
    private List<NoticeFileInfo> file = new ArrayList<>();
    /**
     * Raw int with no boolean helper, unlike the flags in NoticeBean; setHideSenderInfo can change
     * it after parsing.
     */
    private int hideSenderInfo;
    /** The date of the event the notice is about, in milliseconds; 0 for none. */
    private long time;
    private String location;
    private String signature;
    private String signatureTime;

    public List<String> getMessage() {
        return message;
    }

    public List<String> getRich_message() {
        return rich_message;
    }

    public boolean isRichMessage() {
        // True only for a non-null, non-empty list: rich_message [] gives false, so the plain
        // message path is taken.
        return rich_message != null && !rich_message.isEmpty();
    }

    public String getRich_style() {
        return rich_style;
    }

    public List<String> getImg_path() {
        return img_path;
    }

    /**
     * Replaces the default empty list; passing null makes getImg_path return null instead of an
     * empty list.
     */
    public void setImg_path(List<String> img_path) {
        this.img_path = img_path;
    }

    public List<String> getEt_link() {
        return et_link;
    }

    public List<NoticeFileInfo> getFile() {
        return file;
    }

    public int getHideSenderInfo() {
        return hideSenderInfo;
    }

    public void setHideSenderInfo(int hideSenderInfo) {
        this.hideSenderInfo = hideSenderInfo;
    }

    public long getTime() {
        return time;
    }

    public String getLocation() {
        return location;
    }

    public String getSignature() {
        return signature;
    }

    public String getSignatureTime() {
        return signatureTime;
    }
}
