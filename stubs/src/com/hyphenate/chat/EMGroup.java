// Stand-in for the Easemob/Hyphenate IM SDK's EMGroup: one IM group (members added as callers need them).
package com.hyphenate.chat;

/**
 * One IM group, as the IM server stand-in listed it.
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final int memberCount;

    EMGroup(String groupId, String groupName, int memberCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.memberCount = memberCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** The number of members when the group was fetched. */
    public int getMemberCount() {
        return memberCount;
    }
}
