/*
 * Binds the member-list row views that need more than plain text: the avatar from the member
 * object, a teacher icon beside the name, and the admin badge's visibility. It returns true only
 * when one of these three cases matched both the view id and the value type.
 */
package com.prirarix.whistle.module.chat.view;

import android.view.View;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;

final class MemberBinder implements AppListAdapter.ItemBinder {
    final UserGroupMemberListActivity activity;
    MemberBinder(UserGroupMemberListActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean bind(View view, Object data, Object extra) {
        boolean handled = false;
        if (view.getId() == R.id.item_list_double_line_civ_head && data instanceof OrgUserBean) {
            handled = true;
            CustomHeadView customHeadView = (CustomHeadView) view;
            customHeadView.setUser((UserBean) data);
        } else if (view.getId() == R.id.item_list_double_line_tv_name && data instanceof Boolean) {
            handled = true;
            TextView nameView = (TextView) view;
            boolean isTeacher = (boolean) data;
            if (isTeacher) {
                nameView.setCompoundDrawablePadding((int) activity.getResources().getDimension(R.dimen.padding_flag_teacher));
                IconicsDrawable mIcon = new IconicsDrawable(activity, WhistleUtils.getTeacherIcon(activity)).colorRes(R.color.app_theme_color).sizeDp(16);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size first.
                mIcon.setBounds(0, 0, mIcon.getMinimumWidth(), mIcon.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, mIcon, null);
            } else {
                // Padding and icon are cleared explicitly so that a reused row for a non-teacher
                // doesn't keep an earlier icon.
                nameView.setCompoundDrawablePadding(0);
                nameView.setCompoundDrawables(null, null, null, null);
            }
        } else if (R.id.item_list_double_line_admin_flag == view.getId() && data instanceof Boolean) {
            handled = true;
            view.setVisibility((boolean) data ? View.VISIBLE : View.GONE);
        }
        return handled;
    }
}
