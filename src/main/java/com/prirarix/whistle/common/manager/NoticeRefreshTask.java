/*
 * Rebuilds app entry rows from the active app messages. It deletes the 10086 entry rows, reads
 * every active app message, and recomputes and stores each message's preview text. It keeps the
 * first message seen for each app id. Each app left without an entry then gets one pointing at
 * that message with its send and receive times. An exception stops the rebuild where it is, and
 * the cursor is closed once it has been opened.
 */
package com.prirarix.whistle.common.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirarix.whistle.common.entity.NoticeBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NoticeRefreshTask implements Runnable {
    final NoticeManager manager;

    public NoticeRefreshTask(NoticeManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.messageDb.deleteNoticesByMsgType(10086);
        Cursor cursor = manager.messageDb.queryActiveAppMessages();
        try {
            List<NoticeBean> notices = new ArrayList();
            while (cursor.moveToNext()) {
                notices.add(NoticeManager.buildNotice(cursor));
            }

            List<NoticeBean> distinctNotices = new ArrayList();
            Map<String, NoticeBean> map = new LinkedHashMap();

            for (NoticeBean notice : notices) {
                String appId = notice.getApp_id();
                // Only the first notice for an app is kept, in cursor order. Example: rows A1, B1,
                // A2 keep A1 and B1, so each entry points at the app's first row from the query.
                if (!map.containsKey(appId)) {
                    map.put(appId, notice);
                }

                String msgId = notice.getMsg_id();
                String customMsg = NoticeManager.getCustomAppMsgContent(notice);
                manager.messageDb.updateAppMessageCustomContent(msgId, customMsg);
            }

            for (Map.Entry<String, NoticeBean> entry : map.entrySet()) {
                distinctNotices.add(entry.getValue());
            }

            for (NoticeBean notice : distinctNotices) {
                NoticeBean appEntry = manager.findAppEntry(notice.getApp_id());
                // findAppEntry gives null when the app has no entry row, so an entry is inserted
                // only where none exists.
                if (appEntry == null) {
                    ContentValues cv = new ContentValues();
                    cv.put("msg_id", notice.getMsg_id());
                    cv.put("app_id", notice.getApp_id());
                    cv.put("create_time", notice.getSend_time());
                    cv.put("recv_time", notice.getRecv_time());
                    cv.put("msg_type", 10086);
                    manager.messageDb.insertNotice(cv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }
}
