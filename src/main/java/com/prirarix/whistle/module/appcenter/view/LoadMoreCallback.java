/*
 * Receives the response for a further page that LoadMoreListener requests when the list is
 * scrolled. It first clears the listener's loading flag. A successful response appends the page to
 * the fragment's apps and updates totalCount, loadedCount, hasMore and the footer. It then
 * notifies the wrapper adapter and posts a PostAppsRunnable to save the page. A failed response
 * only clears the loading flag.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.List;

final class LoadMoreCallback extends ResponseCallback {
    /**
     * The Scroll listener.
     */
    final LoadMoreListener scrollListener;

    /**
     * Instantiates a new Load more callback.
     *
     * @param scrollListener the scroll listener
     */
    LoadMoreCallback(LoadMoreListener scrollListener) {
        super();
        this.scrollListener = scrollListener;
    }

    @Override
    public final void onResponse(HttpResponse2 response) {
        // The flag is cleared before the status check, so a failed page does not block the next
        // load-more attempt.
        scrollListener.loading = false;
        DataObject dataObject = (DataObject) response.data;

        final List<AppBean> list;
        if (dataObject.isOk()) {
            AppListFragment fragment = scrollListener.fragment;
            final GetAllSchoolAppResultBean data = (GetAllSchoolAppResultBean) dataObject.getData();
            fragment.totalCount = data.getTotal();
            list = data.getList_data();
            LogUtils.log("applog", AppListFragment.TAG + ": " + "total=" + data.getTotal() + "   current=" + fragment.loadedCount);
            fragment.apps.addAll(list);
            // For example, 20 loaded plus a page of 20 gives 40. Against a total of 45, more
            // remains; the next page of 5 brings the count to 45, and hasMore becomes false.
            fragment.loadedCount += list.size();

            if (fragment.loadedCount < fragment.totalCount) {
                fragment.hasMore = true;
                fragment.progressBar.setVisibility(View.VISIBLE);
                fragment.progressBar.setTextRes(R.string.pull_up_more);
            } else {
                fragment.hasMore = false;
                // The no-more footer is set only when the layout manager scrolls vertically; otherwise
                // the footer keeps its previous text and visibility.
                if (fragment.layoutManager.canScrollVertically()) {
                    fragment.progressBar.setTextRes(R.string.no_more);
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }

            // The wrapper is notified so that the rows and the footer are rebound together.
            fragment.adapter.notifyDataSetChanged();

            // Only this page is passed on; it is saved later on the main handler, after this
            // callback returns.
            fragment.app.getMainHandler().post(new PostAppsRunnable(this, list));
        }
    }
}
