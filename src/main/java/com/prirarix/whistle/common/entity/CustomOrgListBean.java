package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of getCustomGroupList: the user's custom receiver groups.
 */
public class CustomOrgListBean implements Serializable {
    private List<GroupInfo> group_info;

    public List<GroupInfo> getGroup_info() {
        return group_info;
    }

    /**
     * One custom group.
     */
    public static class GroupInfo implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
