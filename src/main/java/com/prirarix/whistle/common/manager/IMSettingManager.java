package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.history.PreferenceUtils;

/**
 * The chat settings of the settings screen: new-message sound, vibration, and playing voice
 * messages through the earpiece. Each one is kept in preferences, on by default except the earpiece.
 */
public class IMSettingManager {
    private static final String KEY_SOUND = "im_setting_sound";
    private static final String KEY_VIBRATE = "im_setting_vibrate";
    private static final String KEY_EARPHONE = "im_setting_earphone";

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
}
