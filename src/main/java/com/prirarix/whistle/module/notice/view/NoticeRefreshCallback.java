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
        // This sets the flag. loadNotices resets it to false when a page
        // arrives, so this always reloads from 0, even if a previous reload
        // has not yet arrived.
        listener.fragment.loadAll = true;
        listener.fragment.loadNotices();
    }
}
