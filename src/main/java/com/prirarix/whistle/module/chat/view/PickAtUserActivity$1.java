package com.prirarix.whistle.module.chat.view;

import com.prirarix.whistle.common.widget.BladeView;

/**
 * Side-bar handler: scrolls the member list to the section of the touched letter, if there is one.
 */
final class PickAtUserActivity$1 implements BladeView.OnItemClickListener {
    final PickAtUserActivity activity;

    PickAtUserActivity$1(PickAtUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(String letter) {
        Integer position = activity.sectionPositions.get(letter);
        if (position != null) {
            activity.memberList.setSelection(position);
        }
    }
}
