package com.prirarix.whistle.common.entity;

/**
 * A user as listed in an org tree level (OrgTreeBean.user).
 */
public class OrgUserBean extends UserBean {
    /** The user's title in the org (a group member list's "org - title"). */
    private String title;
    /** 1 when the user manages the group (getGroupUserInfo). */
    private int is_group_manager;

    public String getTitle() {
        return title;
    }

    public boolean isGroupManager() {
        return is_group_manager == 1;
    }
}
