/*
 * Handles the full member-list response for UserGroupMemberListActivity: it stores the members,
 * sets the title from the server's member count, and hands row building to the activity's
 * bindMembers.
 */
package com.prirarix.whistle.module.chat.view;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;

import java.util.ArrayList;

final class MemberListCallback extends HttpCallback{
    final UserGroupMemberListActivity activity;
    MemberListCallback(UserGroupMemberListActivity activity, WhistleLoadingView actLoadingView) {
        super(actLoadingView);
        this.activity = activity;
    }
    @Override
    public void onSuccess(HttpResponse2 httpResponse2) {
        OrgTreeBean groupBean = (OrgTreeBean) ((DataObject) httpResponse2.data).getData();
        activity.members = (ArrayList<OrgUserBean>) groupBean.getUser();
        // The empty state shows only when both the response and the already bound rows are empty;
        // otherwise the rows are bound and the base success handler runs.
        if (activity.members.size() == 0 && activity.dataList.size() == 0) {
            activity.setLoadingViewState(0);
        } else {
            activity.setIphoneTitle(activity.getString(R.string.group_member_with_count, groupBean.getUserMemberCount()));
            activity.bindMembers();
            super.onSuccess(httpResponse2);
        }
    }
}
