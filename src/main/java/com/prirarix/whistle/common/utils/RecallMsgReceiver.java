/*
 * Handles a recall broadcast carrying msg_type and msg_id: type "1" marks a notice as cancelled
 * and read in the local message database, type "2" does the same for an app message and then
 * repairs that app's entry, and any other type is only logged. If no row exists for the id, a row
 * holding just the id and both flags is inserted. Each handled branch finishes by broadcasting the
 * cancellation with the msg_id both locally and app-wide.
 */
package com.prirarix.whistle.common.utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.NoticeManager;

/**
 * 接收到撤回广播之后更新本地数据库的数据
 */
public class RecallMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String msgType = intent.getStringExtra("msg_type");
        String msgId = intent.getStringExtra("msg_id");

        WhistleApplication application = WhistleApplication.getInstance();

        if("1".equals(msgType)) {//收到通知后，立即拿到msgId，将userNotice的数据库的isRead和isCancel的字段做相应的处理
            /**
             * 若是准备要撤回的通知自身恰巧不存在于数据库中 那么会单独插入一条数据 设置其两个字段为1
             */
            Cursor cursor = null;
            try {
                // Any exception here, including a null cursor, is only printed, and the later
                // steps still run.
                cursor = application.noticeManager.messageDb.queryNoticeIncludingCanceled(msgId);
                if(cursor.moveToNext()) {

                    int rowMsgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                    // 10086类型或已撤回的通知不再更新
                    if(rowMsgType != 10086 ) {
                        boolean isCancel = cursor.getInt(cursor.getColumnIndex("is_cancel")) == 1;
                        if(!isCancel) {
                            // is_read is captured before the update sets it to 1, since it decides
                            // whether the unread count must change.
                            boolean isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("is_cancel", 1);
                            contentValues.put("is_read", 1);
                            application.noticeManager.messageDb.updateNotice(msgId, contentValues);

                            if (!isRead) {
                                // Only a notice that was still unread changes the unread count, so
                                // the mark-read broadcast and count refresh are skipped for read
                                // ones.
                                BroadcastUtils.send("com.prirarix.whistle.notice_mark_read", msgId);
                                application.noticeManager.notifyUnreadCountChanged();
                            }
                        }
                    }

                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("msg_id", msgId);
                    contentValues.put("is_cancel", 1);
                    contentValues.put("is_read", 1);
                    application.noticeManager.messageDb.insertNotice(contentValues);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            LogUtils.debug(NoticeManager.TAG, "cancelMysendNotice   msgId: " + msgId);
            ContentValues cancelValues = new ContentValues();
            cancelValues.put("is_cancel", 1);
            // Runs for every type "1" recall, even when the notice row was skipped above, marking
            // the sent copy cancelled and updating its collected state.
            application.noticeManager.messageDb.updateMySend(msgId, cancelValues);
            application.noticeManager.updateCollectState(msgId);

            Bundle data = new Bundle();
            data.putString("msg_id", msgId);
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("com.prirarix.whistle.action_notice_is_canceled").putExtras(data));

            Intent cancelintent = new Intent();
            cancelintent.putExtra("msg_id", msgId);
            cancelintent.setAction("com.prirarix.whistle.cancel_notification");
            application.sendBroadcast(cancelintent);

        } else if("2".equals(msgType)) {
            /**
             * 应用消息
             *    1.取出msgId对应的app_id，查询该应用下的消息
             *    2.根据msgId查询是否isCancel
             *    2.1如果已经isCancel了，不再更新Entry
             *    2.2如果没有isCancel，那么将其isCancel和isRead设置为1，再更新Entry
             *    3.发送广播通知UI层 提醒列表UI对应的msgId item消失
             */

            String packageName = "";
            Cursor cursor = null;
            try {
                // packageName stays "" when no app message row has this id, and the app-wide
                // queries below then run with the empty id.
                cursor = application.noticeManager.messageDb.queryAppMessageIncludingCanceled(msgId);
                if(cursor.moveToNext()) {
                    packageName = cursor.getString(cursor.getColumnIndex("app_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            boolean isOnlyMessage = false;
            boolean isPoster = false;
            Cursor appMessages = null;
            try {
                appMessages = application.noticeManager.messageDb.queryAppMessagesByAppId(packageName);

                // isOnlyMessage means the app has exactly one message row; isPoster means this
                // message is the first row the query returns.
                isOnlyMessage = (appMessages.getCount() == 1);

                if(appMessages.moveToNext()) {
                    String firstMsgId = appMessages.getString(appMessages.getColumnIndex("msg_id"));
                    isPoster = firstMsgId.equals(msgId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(appMessages != null) {
                    appMessages.close();
                }
            }

            boolean isRead = false;
            boolean isCancel = false;
            Cursor message = null;
            try {
                // The same row is read a second time; its flags are taken before the update so the
                // entry repair below sees the state prior to the recall.
                message = application.noticeManager.messageDb.queryAppMessageIncludingCanceled(msgId);
                if(message.moveToNext()) {

                    isCancel = message.getInt(message.getColumnIndex("is_cancel")) == 1;
                    if(!isCancel) {
                        isRead = message.getInt(message.getColumnIndex("is_read")) == 1;

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("is_cancel", 1);
                        contentValues.put("is_read", 1);
                        application.noticeManager.messageDb.updateAppMessage(msgId, contentValues);
                    }

                } else {
                    // With no row, isCancel and isRead stay false, so the entry repair below still
                    // runs.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("msg_id", msgId);
                    contentValues.put("is_cancel", 1);
                    contentValues.put("is_read", 1);
                    application.noticeManager.messageDb.insertAppMessage(contentValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(message != null) {
                    message.close();
                }
            }

            // 已经撤回过的消息不再更新Entry
            if (!isCancel) {
                //1.如果只有一条prompt的话
                if(isOnlyMessage) {
                    // Checked first, so when the app has a single message its messages are removed
                    // and isPoster is not consulted.
                    application.noticeManager.removeAppMessages(packageName);
                } else if(isPoster) {
                    /**
                     * 首先获取Entry数据库中最新的消息
                     */
                    Cursor poster = null;
                    try {
                        // The first row returned here is saved as the new app notice before the
                        // entry is refreshed; example: with three messages for the app and this
                        // one first, that row becomes the saved notice.
                        poster = application.noticeManager.messageDb.queryActiveAppMessages();
                        if (poster.moveToNext()) {
                            application.noticeManager.saveAppNotice(NoticeManager.buildNotice(poster));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error(NoticeManager.TAG, "updateAppMessageEntry error : " + e.getMessage());
                    } finally {
                        if (poster != null) {
                            poster.close();
                        }
                    }
                    application.noticeManager.refreshAppEntry(packageName);
                } else if (!isRead) {
                    // A message that is not the poster changes the entry only if it was still
                    // unread.
                    application.noticeManager.refreshAppEntry(packageName);
                }
                // The unread count is refreshed when the message was unread or was the poster,
                // whichever entry branch ran above.
                if (!isRead || isPoster) {
                    application.noticeManager.notifyUnreadCountChanged();
                }
            }

            // Sent even for messages already cancelled, so every type "2" recall reaches
            // listeners.
            BroadcastUtils.send("com.prirarix.whistle.action_app_msg_is_canceled", msgId);

            Intent cancelIntent = new Intent();
            cancelIntent.putExtra("msg_id", msgId);
            cancelIntent.setAction("com.prirarix.whistle.cancel_notification");
            application.sendBroadcast(cancelIntent);
        }


        // Logged for every msg_type, including ones neither branch handles.
        LogUtils.debug("recallMessage", "recall message : msg id --> " + msgId + "  msg type --> " + msgType);

    }
}
