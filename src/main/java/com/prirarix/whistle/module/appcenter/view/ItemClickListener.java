package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.listener.AppClickListener;

/**
 * A tap on a row of the app centre opens the app; the row then loses its "new" mark.
 */
final class ItemClickListener extends AppClickListener {
    final AppListAdapter adapter;

    ItemClickListener(AppListAdapter adapter, AppBean bean) {
        super(adapter.fragment.getActivity(), bean);
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        adapter.fragment.adapter.notifyDataSetChanged();
    }
}
