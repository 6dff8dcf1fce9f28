package com.prirarix.whistle.module.appcenter.view;

import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page of the app list when the list is scrolled to its last row and the server
 * has more apps; one page at a time.
 */
final class LoadMoreListener extends RecyclerView.OnScrollListener {
    final AppListFragment fragment;
    /** A page is on its way; LoadMoreCallback clears it. */
    boolean loading;

    LoadMoreListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (loading || !fragment.hasMore || !fragment.dataLoaded || dy <= 0) {
            return;
        }
        if (fragment.layoutManager.findLastVisibleItemPosition() >= fragment.adapter.getItemCount() - 1) {
            loading = true;
            fragment.progressBar.setProgressVisible(true);
            fragment.requestApps(fragment.loadedCount, new LoadMoreCallback(this));
        }
    }
}
