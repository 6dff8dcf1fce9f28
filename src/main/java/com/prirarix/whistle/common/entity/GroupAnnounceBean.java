package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A group announcement, as m=announce&a=list, info and unRead answer it. createTime is in
 * milliseconds; readCount, isGroupManager and isUserRead are seen from the caller's side.
 */
public class GroupAnnounceBean implements Serializable {
    private String id;
    private String groupId;
    private String title;
    private String content;
    private String imageUrl;
    private boolean isUserRead;
    /** The publisher's signature line under the announcement, e.g. "李老师 05-01 09:30". */
    private String announceSign;
    private int readCount;
    private boolean isGroupManager;
    private UserBean publisher;
    private String publisherName;
    private long createTime;

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isUserRead() {
        return isUserRead;
    }

    public String getAnnounceSign() {
        return announceSign;
    }

    public int getReadCount() {
        return readCount;
    }

    public boolean isGroupManager() {
        return isGroupManager;
    }

    public UserBean getPublisher() {
        return publisher;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public long getCreateTime() {
        return createTime;
    }
}
