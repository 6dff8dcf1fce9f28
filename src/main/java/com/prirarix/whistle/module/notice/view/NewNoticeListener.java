/*
 * Handles the one-row page that loadMore requests: it updates the load-more state, appends the
 * first returned notice as a plain or entry row, and regroups the time bars.
 */
package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.List;
import java.util.Map;

final class NewNoticeListener implements NoticeManager.NoticeListListener {
    final MyReceivedNoticeFragment fragment;

    NewNoticeListener(MyReceivedNoticeFragment myReceivedNoticeFragment)
    {
        super();
        fragment = myReceivedNoticeFragment;
    }

    public final void onNoticesLoaded(int i, List<NoticeBean> list)
    {
        // The check uses the list length before this row is added, time bars included; a length
        // shorter than i keeps load-more active.
        if(fragment.notices.size() < i)
        {
            fragment.listView.resetLoadMore();
        } else
        {
            fragment.listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        }
        if(!CollectionUtils.isEmpty(list))
        {
            NoticeBean noticebean = (NoticeBean)list.get(0);
            // Entry rows are appended here without checking for an existing entry of the same app,
            // unlike in loadNotices.
            if(noticebean.getMsg_type() == 10086 || noticebean.getMsg_type() == 10087)
            {
                Map map = fragment.buildEntryItem(noticebean.getExtraForEntry());
                if(map != null)
                    fragment.notices.add(map);
            } else
            {
                fragment.notices.add(fragment.buildNoticeItem(noticebean));
            }
            fragment.updateTimeBars(false);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
