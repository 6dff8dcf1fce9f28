/*
 * Retry hook for the announce list's loading view: onRetry reloads announces through the activity
 * only when WhistleUtils.checkNetwork, called with true, passes, and onClick does nothing.
 */
package com.prirarix.whistle.module.chat.view;

import android.view.View;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class GroupAnnounceListActivity$2 implements WhistleLoadingView.ActionListener {
    final GroupAnnounceListActivity activity;

    GroupAnnounceListActivity$2(GroupAnnounceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    public final void onRetry() {
        if (WhistleUtils.checkNetwork(this.activity, true)) {
            this.activity.loadAnnounces();
        }

    }
}
