package com.prirarix.whistle.module.appcenter.view;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A pull on the app list reloads it from the first page, as a forced refresh.
 */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AppListFragment fragment;

    RefreshListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.forceRefresh = true;
        fragment.loadApps(true);
    }
}
