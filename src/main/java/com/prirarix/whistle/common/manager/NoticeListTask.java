/*
 * Reads one page of up to 20 system messages, starting at the given position, on whichever thread
 * runs this task. It then posts the total row count and the page to the listener through the
 * manager's main handler. The cursor is closed once reading ends, on success or failure.
 */
package com.prirarix.whistle.common.manager;

import android.database.Cursor;

import com.prirarix.whistle.common.entity.NoticeBean;

import java.util.ArrayList;
import java.util.List;

public final class NoticeListTask implements Runnable {
    final NoticeManager manager;
    final int position;
    final int pageSize;
    final NoticeManager.NoticeListListener listener;

    public NoticeListTask(NoticeManager manager, int pos, NoticeManager.NoticeListListener listener) {
        this.manager = manager;
        this.position = pos;
        this.pageSize = 20;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final Cursor cursor = manager.messageDb.queryAllSystemMessages();
        try {
            List<NoticeBean> notices = new ArrayList();
            final int count = cursor.getCount();
            // A position at or past the row count skips reading, but the listener still gets the
            // full count with an empty list.
            if (count > 0 && count > position) {
                // Moving to position - 1 makes the first moveToNext land on position; with 0 that
                // is -1, before the first row. Example: 45 rows at position 40 gives rows 40 to
                // 44, five notices.
                cursor.moveToPosition(position - 1);
                while (cursor.moveToNext()) {
                    notices.add(NoticeManager.buildBasicNotice(cursor));
                    if (notices.size() >= pageSize) {
                        break;
                    }
                }
            }
            manager.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    listener.onNoticesLoaded(count, notices);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

}
