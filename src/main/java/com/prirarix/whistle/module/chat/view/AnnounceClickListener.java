package com.prirarix.whistle.module.chat.view;

import android.content.Intent;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;

/**
 * Opens the announcement list of the group shown by UserGroupDetailActivity; a manager of the
 * group may add announcements there.
 */
final class AnnounceClickListener extends ContinuousClickListener {
    final UserGroupDetailActivity activity;

    AnnounceClickListener(UserGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContinuousClick(View v) {
        Intent intent = new Intent().setClassName(activity, "com.prirarix.whistle.module.chat.view.GroupAnnounceListActivity");
        intent.putExtra("groupId", activity.groupId);
        intent.putExtra("intent_is_group_admin", activity.managerIds.contains(activity.application.getCurrentUser().getUser_id()));
        activity.startActivity(intent);
    }
}
