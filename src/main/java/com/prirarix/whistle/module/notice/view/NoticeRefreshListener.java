package com.prirarix.whistle.module.notice.view;

import android.support.v4.widget.SwipeRefreshLayout;

final class NoticeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MyReceivedNoticeFragment fragment;

    NoticeRefreshListener(MyReceivedNoticeFragment myReceivedNoticeFragment)
    {
        fragment = myReceivedNoticeFragment;
    }

    /**
     * Reloading happens only through the callback, once the server has sent again the notices
     * that this device has not got.
     */
    public final void onRefresh()
    {
        fragment.app.noticeManager.fetchNotices(new NoticeRefreshCallback(this));
    }
}
