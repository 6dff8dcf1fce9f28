// Stand-in for the Easemob/Hyphenate IM SDK's EMGroup: one IM group (members added as callers need them).
package com.hyphenate.chat;

/**
 * One IM group.
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;

    EMGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
