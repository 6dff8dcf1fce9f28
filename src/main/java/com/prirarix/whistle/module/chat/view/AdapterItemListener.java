package com.prirarix.whistle.module.chat.view;

import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;

/**
 * Binds the heads of UserGroupDetailActivity's grid: a member's head, or the drawable of the
 * "see more" cell; and its admin flag, hidden on cells without one.
 */
final class AdapterItemListener implements AppListAdapter.ItemBinder {
    final UserGroupDetailActivity activity;

    AdapterItemListener(UserGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean bind(View view, Object data, Object textRepresentation) {
        if (view.getId() == R.id.iv_item_gv_head) {
            if (data instanceof OrgUserBean) {
                ((CustomHeadView) view).setUser((OrgUserBean) data);
            } else {
                ((CustomHeadView) view).setHeadResource((Integer) data);
            }
            return true;
        } else if (view.getId() == R.id.admin_flag) {
            view.setVisibility(Boolean.TRUE.equals(data) ? View.VISIBLE : View.GONE);
            return true;
        }
        return false;
    }
}
