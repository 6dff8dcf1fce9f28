/*
 * Fills the group detail screen from a group-info response. It copies the member list onto the
 * activity and sets the title and all-members label from the reported member count. It shows the
 * decoded announcement and rebuilds the grid rows that the activity's adapter draws. Rows are maps
 * keyed by the activity's dataKeys, so the order of puts here must match that array. The manager
 * id list is rebuilt last, from the full member list.
 */
package com.prirarix.whistle.module.chat.view;

import android.text.TextUtils;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class GroupDetailCallback extends HttpCallback {
    final UserGroupDetailActivity activity;
    GroupDetailCallback(UserGroupDetailActivity activity, WhistleLoadingView actLoadingView) {
        super(actLoadingView);
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse2 httpResponse2) {
        OrgTreeBean groupBean = (OrgTreeBean) ((DataObject) httpResponse2.data).getData();
        activity.members = groupBean.getUser();
        // An empty member list shows loading-view state 0 and skips every other update, including
        // the base success handler.
        if (activity.members.size() == 0) {
            activity.setLoadingViewState(0);
        } else {
            activity.memberCount = groupBean.getUserMemberCount();
            activity.setIphoneTitle(activity.getString(R.string.group_chat_with_count, activity.memberCount));
            activity.allMemberText.setText(activity.getResources().getString(R.string.all_member) + "(" + activity.memberCount + ")");
            if (!TextUtils.isEmpty(groupBean.getGroupAnnounce())) {
                String announce = groupBean.getGroupAnnounce();
                try {
                    // The announcement arrives URL-encoded; if decoding throws
                    // UnsupportedEncodingException, the raw text is shown unchanged.
                    announce = URLDecoder.decode(announce, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                activity.announceText.setText(announce);
            }
            // Cleared first so a reload replaces the rows instead of appending to them.
            activity.dataList.clear();
            // Large groups show nine members plus a "see more" cell
            int length = (activity.memberCount > 10) ? 9 : activity.memberCount;
            for (int i = 0; i < length; i++) {
                OrgUserBean temp = activity.members.get(i);
                Map<String, Object> itemData = new HashMap<>();
                itemData.put(activity.dataKeys[0], temp.getName());
                itemData.put(activity.dataKeys[1], temp);
                itemData.put(activity.dataKeys[2], new MemberClickListener(activity, temp));
                itemData.put(activity.dataKeys[3], temp.isGroupManager());
                activity.dataList.add(itemData);
            }
            // For 25 members this gives nine member cells plus this see-more cell, ten in total;
            // for exactly 10 members all ten are shown and no extra cell is added.
            if (activity.memberCount > 10) {
                Map<String, Object> itemData = new HashMap<>();
                itemData.put(activity.dataKeys[0], activity.getString(R.string.chat_see_more));
                // The head slot holds a drawable resource id here rather than an OrgUserBean, and
                // this row gets no admin flag.
                itemData.put(activity.dataKeys[1], R.drawable.icon_user_group_more);
                itemData.put(activity.dataKeys[2], activity.seeMoreListener);
                activity.dataList.add(itemData);
            }
            activity.adapter.notifyDataSetChanged();
            super.onSuccess(httpResponse2);
            activity.managerIds.clear();
            for (OrgUserBean user : activity.members) {
                if (user.isGroupManager()) {
                    activity.managerIds.add(user.getUser_id());
                }
            }
        }
    }
}
