package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a group announcement's readers (or non-readers) and their total count.
 */
public class AnnounceReadDetails implements Serializable {
    private int count;
    private List<UserBean> userList;

    public int getCount() {
        return count;
    }

    public List<UserBean> getUserList() {
        return userList;
    }
}
