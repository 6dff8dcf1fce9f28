package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A file attached to a notice (msg_content's file list).
 */
public class NoticeFileInfo implements Serializable {
    private String name;
    /** The file's extension, e.g. "pdf". */
    private String type;
    private long size;
    private String url;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
}
