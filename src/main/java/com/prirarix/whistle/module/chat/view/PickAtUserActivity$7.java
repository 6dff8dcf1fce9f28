/*
 * Leaves search mode: searching is cleared and the panels swap back, the reverse of
 * PickAtUserActivity$6; searchItems and the keyword are not cleared here.
 */
package com.prirarix.whistle.module.chat.view;

import android.view.View;

/**
 * Leaving search mode: the member list shows again.
 */
final class PickAtUserActivity$7 implements View.OnClickListener {
    final PickAtUserActivity activity;

    PickAtUserActivity$7(PickAtUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.searching = false;
        activity.searchPanel.setVisibility(View.GONE);
        activity.listPanel.setVisibility(View.VISIBLE);
    }
}
