/*
 * Custom binding for the section member list: bindItem handles a view only when its id and the
 * value's type match one of four cases, returning true then, and returns false otherwise so this
 * binder leaves that pair alone.
 */
package com.prirarix.whistle.module.chat.view;

import android.view.View;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.SectionAdapter;

final class PickAtUserActivity$3 implements SectionAdapter.ItemBinder {
    final PickAtUserActivity activity;

    PickAtUserActivity$3(PickAtUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean bindItem(View view, Object value) {
        boolean bound = false;
        TextView nameView;
        // item_user_name is bound twice per member row, once with the name text and once with the
        // teacher Boolean; only the Boolean pass is handled here.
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
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first or the icon would not appear.
                teacherFlag.setBounds(0, 0, teacherFlag.getMinimumWidth(), teacherFlag.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, teacherFlag, null);
            } else {
                // Padding and icon are cleared for non-teachers because list rows are reused and
                // could still carry a previous teacher's flag.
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
