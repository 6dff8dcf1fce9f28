package com.prirarix.whistle.module.notice.view;

import android.support.v4.widget.SwipeRefreshLayout;

import com.prirarix.whistle.common.utils.WhistleUtils;

final class NoticeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MyReceivedNoticeFragment fragment;

    NoticeRefreshListener(MyReceivedNoticeFragment myReceivedNoticeFragment)
    {
        fragment = myReceivedNoticeFragment;
    }

    /**
     * Reloading happens only through the login check's callback.
     */
    public final void onRefresh()
    {
        WhistleUtils.checkLogin(fragment.host.getContext(), new NoticeRefreshCallback(this));
    }
}
