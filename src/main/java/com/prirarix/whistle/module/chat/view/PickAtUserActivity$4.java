/*
 * Binds search result rows with the same four cases as the section list's binder, returning true
 * only for the view and value pairs it handles; the third argument, data, is not used.
 */
package com.prirarix.whistle.module.chat.view;

import android.view.View;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;

final class PickAtUserActivity$4 implements AppListAdapter.ItemBinder {
    final PickAtUserActivity activity;

    PickAtUserActivity$4(PickAtUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean bind(View view, Object value, Object data) {
        boolean bound = false;
        TextView nameView;
        if (view.getId() == R.id.item_user_head && value instanceof UserBean) {
            ((CustomHeadView) view).setUser((UserBean) value);
            bound = true;
        } else if (view.getId() == R.id.item_user_name && value instanceof Boolean) {
            nameView = (TextView) view;
            if ((Boolean) value) {
                nameView.setCompoundDrawablePadding((int) this.activity.getResources()
                        .getDimension(R.dimen.padding_flag_teacher));
                IconicsDrawable teacherFlag = new IconicsDrawable(this.activity, WhistleUtils
                        .getTeacherIcon(this.activity))
                        .colorRes(R.color.app_theme_color)
                        .sizeDp(16);
                // Bounds are needed because setCompoundDrawables, unlike the intrinsic-bounds
                // variant, does not size the drawable itself.
                teacherFlag.setBounds(0, 0, teacherFlag.getMinimumWidth(), teacherFlag.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, teacherFlag, null);
            } else {
                nameView.setCompoundDrawablePadding(0);
                nameView.setCompoundDrawables(null, null, null, null);
            }

            bound = true;
        } else if (R.id.admin_flag == view.getId() && value instanceof Boolean) {
            view.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
            bound = true;
        } else if (R.id.divider == view.getId() && value instanceof Boolean) {
            view.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
            bound = true;
        }
        return bound;
    }
}
