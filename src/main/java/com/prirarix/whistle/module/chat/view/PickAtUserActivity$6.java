/*
 * Switches PickAtUserActivity into search mode: the searching flag is set, the member list panel
 * is hidden and the search panel shown; PickAtUserActivity$7 undoes both steps.
 */
package com.prirarix.whistle.module.chat.view;

import android.view.View;

/**
 * Entering search mode: the search results replace the member list.
 */
final class PickAtUserActivity$6 implements View.OnClickListener {
    final PickAtUserActivity activity;

    PickAtUserActivity$6(PickAtUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.searching = true;
        activity.listPanel.setVisibility(View.GONE);
        activity.searchPanel.setVisibility(View.VISIBLE);
    }
}
