/*
 * Forwards the list's load-more scroll event to the fragment, which waits 500 ms and then fetches
 * one more notice past the rows already shown.
 */
package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

final class LoadMoreListener extends FanrRefreshListView.ListScrollListener {
    final MyReceivedNoticeFragment fragment;

    LoadMoreListener(MyReceivedNoticeFragment myReceivedNoticeFragment)
    {
        super();
        fragment = myReceivedNoticeFragment;
    }

    public final void onLoadMore()
    {
    	fragment.scheduleLoadMore();
    }

}
