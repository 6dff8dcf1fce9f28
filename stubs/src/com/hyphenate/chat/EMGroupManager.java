// Stand-in for the Easemob/Hyphenate IM SDK's EMGroupManager: the groups the signed-in user joined.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Group side of the IM client. The IM server stand-in holds no groups yet, so the joined list is
 * the one kept in memory here.
 */
public class EMGroupManager {
    private final List<EMGroup> joinedGroups = new ArrayList<>();

    /** The joined groups; needs a signed-in IM user. */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return new ArrayList<>(joinedGroups);
    }

    /** Groups live in memory only; there is no local store to load from. */
    public void loadAllGroups() {
    }
}
