package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.manager.ActionManager;

final class NoticeRefreshCallback implements ActionManager.ActionCallback {
    final NoticeRefreshListener listener;

    NoticeRefreshCallback(NoticeRefreshListener noticerefreshlistener)
    {
        listener = noticerefreshlistener;
    }

    public final void onAction()
    {
        // This toggles rather than sets the flag. loadNotices resets it to false when a page
        // arrives, so from false this reloads from 0. If it is still true, the toggle turns it
        // back to false and the next page is appended instead.
        listener.fragment.loadAll = !listener.fragment.loadAll;
        listener.fragment.loadNotices();
    }
}
