package com.prirarix.whistle.module.chat.view;

import com.prirarix.whistle.common.widget.AnanSettingSwitch;

/**
 * The mute switch of UserGroupDetailActivity: keeps whether the group's messages are notified.
 */
final class SwitchChangeListener implements AnanSettingSwitch.OnSettingChangeListener {
    final UserGroupDetailActivity activity;

    SwitchChangeListener(UserGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(AnanSettingSwitch view, boolean state) {
        activity.imSettingManager.setGroupMuted(activity.groupId, state);
    }
}
