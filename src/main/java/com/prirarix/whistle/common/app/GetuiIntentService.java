package com.prirarix.whistle.common.app;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.StatusBarManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * The service that the Getui push SDK hands its messages to (PushManager.registerPushIntentService).
 * A message's payload is JSON naming its kind and msg_id: a notice or an app message ("notice",
 * "app_message", with the message itself under "msg_info") is kept as the app's own fetch keeps it
 * and shown in the status bar, a tap opening it through StatusBarManager; a recall ("recall", with
 * the recalled "msg_type") goes to RecallMsgReceiver.
 */
public class GetuiIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WhistleApplication app = WhistleApplication.getInstance();
        String payload = intent == null ? null : intent.getStringExtra(PushManager.EXTRA_PAYLOAD);
        if (payload != null && app.isLoggedIn()) {
            JsonObject push = WhistleUtils.gson.fromJson(payload, JsonObject.class);
            String kind = push.get("kind").getAsString();
            String msgId = push.get("msg_id").getAsString();
            if ("recall".equals(kind)) {
                sendBroadcast(new Intent("com.prirarix.whistle.action_recall_msg").setPackage(getPackageName())
                        .putExtra("msg_type", push.get("msg_type").getAsString()).putExtra("msg_id", msgId));
            } else {
                showMessage(app, "app_message".equals(kind), msgId, push.get("msg_info"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Keeps a pushed notice or app message and shows it; a tap opens it (type 0 or 2). */
    private void showMessage(WhistleApplication app, boolean appMessage, String msgId, JsonElement info) {
        NoticeBean notice = WhistleUtils.gson.fromJson(info, NoticeBean.class);
        notice.setSend_time(notice.getSend_time() * 1000L);
        notice.setRecv_time(System.currentTimeMillis());
        StatusBarManager statusBar = app.statusBarManager;
        String from;
        if (appMessage) {
            app.noticeManager.saveAppMessage(notice);
            statusBar.appMessageIds.add(msgId);
            from = notice.getApp_info().getApp_name();
        } else {
            app.noticeManager.saveNotice(notice);
            statusBar.noticeIds.add(msgId);
            from = notice.getUser_info().getName();
        }
        int id = Integer.parseInt(msgId);
        Intent tap = new Intent(this, StatusBarManager.class).putExtra("type", appMessage ? 2 : 0)
                .putExtra("msg_id", msgId).putExtra("only_msgId", true);
        statusBar.showNotification(id, notice.getTitle(), from, notice.getTitle(),
                PendingIntent.getService(this, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
