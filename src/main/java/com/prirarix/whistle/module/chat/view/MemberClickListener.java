package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.view.View;

import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Opens the profile of a group member tapped in the group detail grid.
 */
final class MemberClickListener implements View.OnClickListener {
    final Activity activity;
    final OrgUserBean user;

    MemberClickListener(Activity activity, OrgUserBean user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        WhistleUtils.openUserDetail(activity, user, 0);
    }
}
