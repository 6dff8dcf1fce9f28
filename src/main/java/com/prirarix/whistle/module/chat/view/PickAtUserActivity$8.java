package com.prirarix.whistle.module.chat.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.OrgUserBean;

/**
 * Searches the members as the keyword changes: the "@all" entry when its title contains the
 * keyword, then each member whose name or pinyin contains it, with the keyword highlighted. The
 * empty view shows only for a keyword that finds nobody.
 */
final class PickAtUserActivity$8 implements TextWatcher {
    final PickAtUserActivity activity;
    final View emptyView;

    PickAtUserActivity$8(PickAtUserActivity activity, View emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        activity.searchItems.clear();
        if (!TextUtils.isEmpty(keyword)) {
            if (activity.getString(R.string.all_member_at).contains(keyword)) {
                activity.searchItems.add(PickAtUserActivity.buildAllMemberItem(activity, keyword));
            }
            for (OrgUserBean user : activity.users) {
                if (user.getName().contains(keyword) || user.getPinyin().toLowerCase().contains(keyword.toLowerCase())) {
                    activity.searchItems.add(PickAtUserActivity.buildMemberItem(activity, user, keyword));
                }
            }
        }
        activity.searchAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(keyword)) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
