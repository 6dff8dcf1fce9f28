package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.history.PreferenceUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The chat settings of the settings screen: new-message sound, vibration, and playing voice
 * messages through the earpiece, and the muted groups. Each one is kept in preferences, on by default
 * except the earpiece.
 */
public class IMSettingManager {
    private static final String KEY_SOUND = "im_setting_sound";
    private static final String KEY_VIBRATE = "im_setting_vibrate";
    private static final String KEY_EARPHONE = "im_setting_earphone";
    private static final String KEY_MUTED_GROUPS = "im_setting_muted_groups";

    public boolean isSoundEnabled() {
        return PreferenceUtils.getBoolean(KEY_SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_SOUND, enabled);
    }

    public boolean isVibrateEnabled() {
        return PreferenceUtils.getBoolean(KEY_VIBRATE, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_VIBRATE, enabled);
    }

    public boolean isEarphoneMode() {
        return PreferenceUtils.getBoolean(KEY_EARPHONE, false);
    }

    public void setEarphoneMode(boolean earphone) {
        PreferenceUtils.putBoolean(KEY_EARPHONE, earphone);
    }

    /** Whether the group's new messages are not notified (the group detail's mute switch). */
    public boolean isGroupMuted(String groupId) {
        return PreferenceUtils.getStringSet(KEY_MUTED_GROUPS, new HashSet<String>()).contains(groupId);
    }

    public void setGroupMuted(String groupId, boolean muted) {
        Set<String> groups = new HashSet<>(PreferenceUtils.getStringSet(KEY_MUTED_GROUPS, new HashSet<String>()));
        if (muted) {
            groups.add(groupId);
        } else {
            groups.remove(groupId);
        }
        PreferenceUtils.putStringSet(KEY_MUTED_GROUPS, groups);
    }
}
