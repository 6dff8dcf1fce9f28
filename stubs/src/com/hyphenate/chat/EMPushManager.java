// Stand-in for the Easemob/Hyphenate IM SDK's EMPushManager: the push display name of this device.
package com.hyphenate.chat;

/**
 * Holds the nickname shown in pushes for the signed-in user.
 */
public class EMPushManager {
    private String pushNickname;

    /** Stores the nickname; false when no IM user is signed in. */
    public boolean updatePushNickname(String nickname) {
        if (EMClient.getInstance().getCurrentUser() == null) {
            return false;
        }
        pushNickname = nickname;
        return true;
    }
}
