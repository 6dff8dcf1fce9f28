/*
 * Keeps the signed-in user's received notices, sent notices, app messages and system messages in a
 * per-user history database. Beside ordinary notice rows it keeps entry rows (msg_type 10086 per
 * app, 10087 for system messages) that stand for a group's latest item. Writes build ContentValues
 * for messageDb, then announce the change with app-wide broadcasts. Where the unread total or the
 * top item may change, they also reload the unread summary. List and summary loads read the
 * database through workHandler and call their listeners through mainHandler. Only loadNotices
 * checks messageDb for null, so other calls need a signed-in user whose database openUserDb has
 * opened.
 */
package com.prirarix.whistle.common.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.ResourceUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AccountInfo;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.ResendMsgInfoResultBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.history.AccountDatabase;
import com.prirarix.whistle.common.history.ApiService;
import com.prirarix.whistle.common.history.HistoryDbHelper;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.NoticeBeanCallback;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 消息管理类
 */
public class NoticeManager {
    public static final String TAG = NoticeManager.class.getSimpleName();
    /**
     * Both come from the application at construction; the load methods post database reads to
     * workHandler and listener calls to mainHandler.
     */
    private Handler mainHandler;
    private Handler workHandler;

    /**
     * History database of the current user, or null while signed out; each openUserDb call
     * replaces it.
     */
    public HistoryDbHelper messageDb;
    public WhistleApplication app;

    /**
     * The account database opens at once, but messageDb depends on login state now, so a manager
     * built before login has no history database until openUserDb is called again.
     */
    public NoticeManager(WhistleApplication application) {
        app = application;
        accountDb = new AccountDatabase(application);
        mainHandler = app.getMainHandler();
        workHandler = app.getWorkHandler();
        openUserDb();
    }

    /**
     * Points messageDb at the signed-in user's history database (null when signed out).
     */
    public final void openUserDb() {
        messageDb = app.isLoggedIn() ? new HistoryDbHelper(app, app.getCurrentUser().getUser_id(), new ApiService()) : null;
    }

    /**
     * Handler.post queues the task instead of running it inline, even when the caller is already
     * on that handler's thread.
     */
    public final void runOnMainThread(Runnable run) {
        mainHandler.post(run);
    }

    public final void runOnWorkThread(Runnable run) {
        workHandler.post(run);
    }

    /**
     * 获取账号根目录
     */
    public static String getUserPath(String account) {
        // Example: with local dir D and account "a1" the result is "D/user/a1"; a null account
        // gives "D/user/null" because string concatenation prints null.
        String path = WhistleUtils.getLocalDirPath() + "/user" + "/" + account;
        return path;
    }

    /**
     * Stores the bean as JSON in my_info, but only when a row for the username exists; the loop
     * body runs at most once and a missing account is left unchanged.
     */
    public final void updateAccountInfo(final String username, final UserBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("my_info", WhistleUtils.gson.toJson(bean));
        Cursor c = null;
        try {
            c = accountDb.queryAccount(username);
            while (c.moveToNext()) {
                accountDb.updateAccount(username, cv);
                break;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Account list database opened in the constructor; getAccountList closes it after each read.
     */
    public AccountDatabase accountDb;

    /**
     * Reads every stored account row into an AccountInfo; on any error the accounts read so far
     * are returned.
     */
    public final List<AccountInfo> getAccountList() {
        List<AccountInfo> accounts = new ArrayList<AccountInfo>();

        Cursor cursor = accountDb.queryAccounts();
        try {
            AccountInfo accountInfo;
            while (cursor.moveToNext()) {
                accountInfo = new AccountInfo();
                accountInfo.username = cursor.getString(cursor.getColumnIndex("user_name"));
                // Passwords are never read back from the row; every account carries an empty
                // string.
                accountInfo.password = "";
                // autoLogin is true only when auto_save equals 1; any other value means false.
                accountInfo.autoLogin = cursor.getInt(cursor.getColumnIndex("auto_save")) == 1;

                String myInfo = cursor.getString(cursor.getColumnIndex("my_info"));
                // An empty or null my_info leaves myInfo unset rather than parsing it.
                if (!TextUtils.isEmpty(myInfo)) {
                    accountInfo.myInfo = new Gson().fromJson(myInfo, UserBean.class);
                }

                accounts.add(accountInfo);
            }
            // Returning inside try still runs the finally, so the cursor and the account database
            // are closed before the list reaches the caller.
            return accounts;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            accountDb.close();
        }
        return accounts;
    }

    /**
     * 查询一个推送
     */
    public final NoticeBean findNotice(String msgId) {
        // Looks in the received notices first, then in the sent ones, and builds the first match
        // with buildNoticeFromCursor. An error in the first lookup still lets the second run. Null
        // means neither table has the id.
        Cursor c = null;
        try {
            c = messageDb.queryNoticeByMsgId(msgId);
            if (c.moveToNext()) {
                return buildNoticeFromCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            // c is reused; the finally above has already closed the first cursor before this query
            // replaces it.
            c = messageDb.queryMySendByMsgId(msgId);
            if (c.moveToNext()) {
                return buildNoticeFromCursor(c);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public final NoticeBean findNoticeFallback(String msgId) {
        // Same two-step search as findNotice, but the first step uses querySendNoticeByMsgId; the
        // second step is the same sent-notice lookup.
        Cursor c = null;
        try {
            c = messageDb.querySendNoticeByMsgId(msgId);
            if (c.moveToNext()) {
                return buildNoticeFromCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            c = messageDb.queryMySendByMsgId(msgId);
            if (c.moveToNext()) {
                return buildNoticeFromCursor(c);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 查询一条应用消息
     */
    public final NoticeBean findAppMessage(String msgId) {
        // The row is built with buildNotice, which also reads app_info and the stored preview
        // text; any error is logged and gives null.
        NoticeBean msg = null;
        Cursor c = null;
        try {
            c = messageDb.queryAppMessageByMsgId(msgId);
            if (c.moveToNext()) {
                msg = buildNotice(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("GetAppMessageDetailInfo", "exception : " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return msg;
    }

    /**
     * 查询一个系统消息
     */
    public final NoticeBean findSystemNotice(String msgId) {
        Cursor c = null;
        try {
            // System messages are built with buildBasicNotice, so they carry no app info, user
            // info or read-state counts.
            c = messageDb.querySystemMessageByMsgId(msgId);
            if (c.moveToNext()) {
                return buildBasicNotice(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 批量保存
     */
    public final void insertNotices(List<NoticeBean> notices) {
        // Builds one sent-notice row per bean and writes them all with one insertMySends call; an
        // empty list still makes the call with no rows.
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (NoticeBean notice : notices) {
            ContentValues cv = new ContentValues();
            cv.put("msg_content", notice.getMsg_content());
            cv.put("title", notice.getTitle());
            cv.put("create_time", notice.getCreate_time());
            // The bean's send time goes to real_send_time and its create time to create_time;
            // buildNoticeFromCursor reads them back the same way when real_send_time exists.
            cv.put("real_send_time", notice.getSend_time());
            cv.put("msg_type", notice.getMsg_type());
            cv.put("send_uid", notice.getSend_uid());
            cv.put("msg_id", notice.getMsg_id());
            // Every inserted row starts unread, whatever the bean says.
            cv.put("is_read", 0);
            cv.put("recv_time", notice.getRecv_time());
            cv.put("is_cancel", notice.getIsCancel());
            cv.put("schedule_flag", notice.getIsSendFlag());
            cv.put("is_receipt", notice.getIs_receipt());
            // Counts are stored only when a read state is attached. is_receipt 1 or 2 stores
            // receipted and unreceipted counts, and 2 also stores the options JSON. Any other
            // value stores read and unread people counts.
            if (notice.getReadState() != null) {
                if (notice.getIs_receipt() == 1 || notice.getIs_receipt() == 2) {
                    cv.put("receipt_count", notice.getReadState().getReceipted_count());
                    cv.put("unreceipt_count", notice.getReadState().getUnreceipt_count());
                    if (notice.getIs_receipt() == 2) {
                        cv.put("receipt_opt", notice.getReceipt_opt_json());
                    }
                } else {
                    cv.put("unread_people_count", notice.getReadState().getUnread_count());
                    cv.put("read_people_count", notice.getReadState().getReaded_count());
                }
            }
            // Both refresh times are stamped with the insert time in milliseconds even when no
            // counts were stored; getReadState and buildNoticeFromCursor parse them back with
            // Long.parseLong.
            cv.put("read_people_update_time", System.currentTimeMillis());
            cv.put("receipt_people_update_time", System.currentTimeMillis());
            cv.put("is_official", notice.getIs_authoritative());
            cv.put("revoke_info", notice.getRevoke_info());

            values.add(cv);
        }
        messageDb.insertMySends(values);
    }

    /**
     * Keeps a received notice (times in milliseconds), then tells the received list and the
     * unread count.
     */
    public final void saveNotice(NoticeBean notice) {
        ContentValues cv = new ContentValues();
        cv.put("msg_id", notice.getMsg_id());
        cv.put("msg_content", notice.getMsg_content());
        cv.put("title", notice.getTitle());
        // The send time is stored as create_time; the row builders read it back as the notice's
        // send time.
        cv.put("create_time", notice.getSend_time());
        cv.put("msg_type", notice.getMsg_type());
        cv.put("send_uid", notice.getSend_uid());
        cv.put("recv_time", notice.getRecv_time());
        // The sender bean is kept as JSON so buildNoticeFromCursor can restore it for notices that
        // the current user did not send.
        cv.put("user_info", WhistleUtils.gson.toJson(notice.getUser_info()));
        cv.put("is_receipt", notice.getIs_receipt());
        cv.put("receipt_opt", notice.getReceipt_opt_json());
        cv.put("is_official", notice.getIs_authoritative());
        messageDb.insertNotice(cv);
        // The broadcast carries the bean itself, and it goes out after the insert, so receivers
        // reading the database find the row.
        BroadcastUtils.send("com.prirarix.whistle.notice_received_new", notice);
        notifyUnreadCountChanged();
    }

    /**
     * Keeps a received app message (msg_type 10086) with its app's info, brings the app's entry
     * row up to date, then tells the app's message list and the unread count.
     */
    public final void saveAppMessage(NoticeBean notice) {
        // App info is stored first; saveAppInfo ignores an empty app id or null info.
        saveAppInfo(notice.getApp_id(), notice.getApp_info());
        // The preview is computed once here and stored with the row. If msg_content cannot be
        // parsed, getCustomAppMsgContent throws and the save ends before the message row is
        // inserted.
        notice.setCustomContent(getCustomAppMsgContent(notice));
        ContentValues cv = new ContentValues();
        cv.put("msg_id", notice.getMsg_id());
        cv.put("msg_content", notice.getMsg_content());
        cv.put("title", notice.getTitle());
        cv.put("create_time", notice.getSend_time());
        cv.put("msg_type", 10086);
        cv.put("app_id", notice.getApp_id());
        cv.put("recv_time", notice.getRecv_time());
        cv.put("custom_app_msg_content", notice.getCustomContent());
        cv.put("is_read", 0);
        messageDb.insertAppMessage(cv);
        // Points the app's entry row at this message, inserting the row for an app seen for the
        // first time; refreshAppEntry below then broadcasts the rebuilt entry.
        saveAppNotice(notice);
        BroadcastUtils.send("com.prirarix.whistle.app_message_received_new", notice);
        refreshAppEntry(notice.getApp_id());
        notifyUnreadCountChanged();
    }

    /**
     * Asks the server to send again the notices that this app has not fetched
     * (m=orginfo&a=reSendMsgInfo, with the Getui client id and the vendor push token), keeps those
     * it does not keep yet (a push may have brought them), then runs the callback.
     */
    public final void fetchNotices(final ActionManager.ActionCallback callback) {
        ApiClient client = ApiClient.getInstance();
        client.resendMsgInfo(app.getClientId(), app.pushToken, new NoticeBeanCallback(client, new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                DataObject<ResendMsgInfoResultBean> data = (DataObject<ResendMsgInfoResultBean>) response.data;
                if (data.isOk()) {
                    for (NoticeBean notice : data.getData().getMsg_info()) {
                        // isKept also counts recalled rows, so a notice cancelled locally is not
                        // stored again when the server resends it.
                        if (isKept(notice)) {
                            continue;
                        }
                        // Type 10086 takes the app-message path; every other type goes to the
                        // received-notice table.
                        if (notice.getMsg_type() == 10086) {
                            saveAppMessage(notice);
                        } else {
                            saveNotice(notice);
                        }
                    }
                }
                // The callback runs whether or not the response was OK, after every new notice has
                // been saved.
                callback.onAction();
            }
        }));
    }

    /** Whether the notice or app message is kept already, a recalled one too. */
    private boolean isKept(NoticeBean notice) {
        // Picks the app-message or the notice query by the same 10086 test that fetchNotices uses;
        // any row for the id, cancelled or not, counts as kept.
        Cursor cursor = notice.getMsg_type() == 10086 ? messageDb.queryAppMessageIncludingCanceled(notice.getMsg_id())
                : messageDb.queryNoticeIncludingCanceled(notice.getMsg_id());
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /** Marks a sent notice as revoked; revokeInfo is the server's revoke_info JSON. */
    public final void updateNoticeRevoke(String msgId, String revokeInfo) {
        ContentValues cv = new ContentValues();
        cv.put("is_cancel", 1);
        cv.put("revoke_info", revokeInfo);
        messageDb.updateMySend(msgId, cv);
    }

    public final void updateNoticeContent(NoticeBean notice) {
        ContentValues cv = new ContentValues();
        cv.put("msg_content", notice.getMsg_content());
        messageDb.updateMySend(notice.getMsg_id(), cv);
    }

    /**
     * Only schedule_flag changes; buildNoticeFromCursor reads it back as the send flag.
     */
    public final void updateScheduleFlag(String msgId, int flag) {
        ContentValues cv = new ContentValues();
        cv.put("schedule_flag", flag);
        messageDb.updateMySend(msgId, cv);
    }

    /**
     * Builds the list preview from the JSON msg_content. For a rich message the first entry is
     * parsed as HTML and its trimmed body text is used. An image-only body gets the localised
     * picture wording, and a body with neither gets an empty string. Otherwise the first plain
     * message entry is used. The result is cut to its first 40 characters; a 55-character text
     * keeps characters 0 to 39.
     */
    public static String getCustomAppMsgContent(NoticeBean notice) {
        NoticeContentBean content = WhistleUtils.gson.fromJson(notice.getMsg_content(), NoticeContentBean.class);
        String customContent = null;
        if (content.isRichMessage()) {
            String richContent = (String) content.getRich_message().get(0);
            Document docurr = Jsoup.parse(richContent);
            customContent = docurr.body().text().trim();
            if (TextUtils.isEmpty(customContent)) {
                // Only img tags that have a src attribute count, so an image-only body such as one
                // img with src gets the picture wording.
                if (docurr.select("img[src]").size() > 0) {
                    customContent = ResourceUtils.getString(R.string.core_app_msg_content_pic_wording);
                } else {
                    customContent = "";
                }
            }
        } else {
            customContent = (String) content.getMessage().get(0);
        }

        if (customContent.length() > 40) { // 预览信息太长格式化
            customContent = customContent.substring(0, 40);
        }
        LogUtils.i(TAG, "  getCustomAppMsgContent  : " + customContent);
        return customContent;
    }

    /**
     * 保存应用通知
     */
    public final boolean saveAppNotice(NoticeBean notice) {
        // Keeps one entry row per app. With no entry found it inserts one; otherwise it overwrites
        // that app's entry with this message's id and times. The result is always true.
        NoticeBean oldMsg = findAppEntry(notice.getApp_id());

        ContentValues cv = new ContentValues();
        cv.put("msg_id", notice.getMsg_id());
        cv.put("app_id", notice.getApp_id());
        cv.put("create_time", notice.getSend_time());
        cv.put("recv_time", notice.getRecv_time());
        cv.put("msg_type", 10086);

        if (oldMsg == null) {
            messageDb.insertNotice(cv);
        } else {
            messageDb.updateEntryNoticesByAppId(notice.getApp_id(), cv);
        }

        return true;
    }

    /**
     * 保存系统通知
     */
    public final boolean saveSystemNotice(NoticeBean notice, boolean overWrite) {
        // Keeps the single system entry row. With none it inserts one and returns true. Otherwise
        // it replaces the entry only when overWrite is set or the new send time is strictly later,
        // and returns false when it leaves the entry alone. Example: entry at 1000 and notice at
        // 1000 without overWrite gives false, while 1001 gives true.
        NoticeBean oldMsg = findLatestSystemNotice();

        ContentValues cv = new ContentValues();
        cv.put("msg_id", notice.getMsg_id());
        cv.put("create_time", notice.getSend_time());
        cv.put("recv_time", notice.getRecv_time());
        cv.put("msg_type", 10087);

        if (oldMsg == null) {
            messageDb.insertNotice(cv);
        } else {
            boolean result = false;
            if (overWrite) {
                result = true;
            } else if (oldMsg.getSend_time() < notice.getSend_time()) {
                result = true;
            }
            if (result) {
                messageDb.updateNoticesByMsgType(cv);
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * 移除一个应用的所有通知
     */
    public final void removeAppMessages(String appId) {
        // Deletes all of an app's messages and its entry row, then broadcasts the app id. The
        // unread summary is reloaded only when the app had unread messages, or when its entry was
        // the first row of queryNotices, the row loadUnreadSummary reports as last.
        boolean unread = false;
        boolean latest = false;
        Cursor c = null;
        try {
            c = messageDb.queryUnreadAppMessagesByAppId(appId);
            if (c.getCount() > 0) {
                unread = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            c = messageDb.queryNotices();
            // Only the first row is checked; the break ends the loop after it whatever its type.
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex("msg_type")) == 10086) {
                    if (appId.equals(c.getString(c.getColumnIndex("app_id")))) {
                        latest = true;
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        messageDb.deleteAppMessagesByAppId(appId);
        messageDb.deleteEntryNoticesByAppId(appId);
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_appmsg_entry_delete", appId);
        if (unread || latest) {
            notifyUnreadCountChanged();
        }
    }

    /**
     * 移除所有系统消息
     */
    public final void clearSystemNotices() {
        // Removes every system message and the system entry row, then reloads the unread summary
        // in every case.
        messageDb.deleteAllSystemMessages();
        messageDb.deleteNoticesByMsgType(10087);
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_notice_system_msg_entry_delete");

        notifyUnreadCountChanged();
    }

    /**
     * 查询应用入口
     */
    public final NoticeBean findAppEntry(String appId) {
        // Builds the app's first entry row with buildAppEntry, which counts its unread messages
        // and loads the linked app message; null when the app has no entry or the read fails.
        Cursor c = null;
        try {
            c = messageDb.queryEntryNotices(appId);

            while (c.moveToNext()) {
                return buildAppEntry(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * 查询所有系统消息中最新的一条
     */
    public final NoticeBean findLatestSystemNotice() {
        // The first row of the 10087 query becomes the entry; buildSystemEntry fills in its unread
        // count and linked system message.
        Cursor c = null;
        try {
            c = messageDb.queryNoticesByMsgType10087();
            while (c.moveToNext()) {
                return buildSystemEntry(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * True only when a received-notice row for the id exists, has an is_cancel column and that
     * column equals 1; a missing row or an error gives false.
     */
    public final boolean isCancelled(final NoticeBean notice) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = messageDb.queryNoticeIncludingCanceled(notice.getMsg_id());
            while (cursor.moveToNext()) {
                if (cursor.getColumnIndex("is_cancel") != -1) {
                    if (cursor.getInt(cursor.getColumnIndex("is_cancel")) == 1) {
                        flag = true;
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return flag;
    }

    public final void resetSystemNotice(String msgId) {
        ContentValues cv = new ContentValues();
        cv.put("is_receipt", 0);
        cv.put("receipt_state", 0);
        messageDb.updateNotice(msgId, cv);
    }

    /**
     * Records a receipt but leaves the stored options as they are, since a null receiptOpt is not
     * written.
     */
    public final void updateReceiptState(String msgId, String receiptInfo, String receiptNote) {
        updateReceiptInfo(msgId, receiptInfo, null, receiptNote);
    }

    /**
     * Marks a received notice as receipted, with is_receipt and receipt_state both 2, and stores
     * the chosen answer and the note; receipt_opt changes only when a value is given.
     */
    public final void updateReceiptInfo(String msdId, String receiptInfo, String receiptOpt, String receiptNote) {
        ContentValues cv = new ContentValues();
        cv.put("is_receipt", 2);
        cv.put("receipt_state", 2);
        cv.put("checked_receipt", receiptInfo);
        cv.put("receipt_note", receiptNote);
        if (receiptOpt != null) {
            cv.put("receipt_opt", receiptOpt);
        }
        messageDb.updateNotice(msdId, cv);
    }

    /**
     * In-memory layer over the roster table, keyed by user id.
     */
    public HashMap<String, UserBean> userCache = new HashMap<String, UserBean>();

    public final void cacheUserInfo(String userId, UserBean userInfo) {
        // An empty id or a null bean is ignored. A bean equal to the cached one skips the roster
        // write, so repeated identical updates cost no database work.
        if (TextUtils.isEmpty(userId) || userInfo == null) {
            return;
        }
        if (userInfo.equals(userCache.get(userId))) {
            return;
        }
        messageDb.saveRosterUser(userId, userInfo);
        userCache.put(userId.intern(), userInfo);
    }

    public final UserBean getUserInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        // Only the part before the first underscore is used as the key. Example: "1024_3" looks up
        // "1024", and "_9" gives an empty key.
        uid = uid.split("_")[0];
        UserBean u = userCache.get(uid.intern());
        // On a miss the roster row is read and cached. A user absent from the roster is not
        // cached, so each later lookup queries again.
        if (u == null) {
            u = messageDb.getRosterUser(uid);
            if (u != null) {
                userCache.put(uid.intern(), u);
            }
        }

        return u;
    }

    public final void saveAppInfo(String appId, AppBean info) {
        if (TextUtils.isEmpty(appId) || info == null) {
            return;
        }
        messageDb.saveAppInfo(appId, info);
    }

    public final void saveAppInfoList(List<AppBean> appInfo) {
        messageDb.saveAppInfos(appInfo);
    }

    /**
     * 获取应用未读通知
     */
    private int getAppUnreadCount(String appId) {
        // The unread count is the row count of the app's unread query; any error yields 0.
        int count = 0;
        Cursor c = null;
        try {
            c = messageDb.queryUnreadAppMessagesByAppId(appId);
            count = c.getCount();
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * 获取所有应用未读通知
     */
    public final int getUnreadCount() {
        // Counts unread app messages across all apps; any error yields 0.
        int count = 0;
        Cursor c = null;
        try {
            c = messageDb.queryUnreadAppMessages();
            count = c.getCount();
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * 获取所有系统通知未读的条数得到系统未读信息的数量
     */
    public final int getSystemUnreadCount() {
        int count = 0;
        Cursor c = null;
        try {
            // 查询系统消息中未读的个数
            c = messageDb.queryUnreadSystemMessages();
            count = c.getCount();

        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * 获取出应用入口未读通知
     */
    public final int getUnreadAppCount() {
        // Counts rows of queryUnreadNotices, the unread received-notice query; any error yields 0.
        int count = 0;
        Cursor c = null;
        try {
            c = messageDb.queryUnreadNotices();
            count = c.getCount();

        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Turns an entry row into a list item. A 10087 row becomes entryType 1, with the system unread
     * count and the linked system message. Any other type becomes entryType 0, with the unread
     * count of all apps and the linked app message. Each call runs two more queries.
     */
    private NoticeBean buildSystemEntry(Cursor c) {
        NoticeBean msg = new NoticeBean();
        // create_time is stored as text and must be numeric, or Long.parseLong throws into the
        // caller's catch.
        msg.setSend_time(Long.parseLong(c.getString(c.getColumnIndex("create_time"))));
        msg.setMsg_id(c.getString(c.getColumnIndex("msg_id")));
        int msgType = c.getInt(c.getColumnIndex("msg_type"));
        msg.setMsg_type(msgType);
        NoticeBean.EntryEntity ee = new NoticeBean.EntryEntity();
        boolean systemEntry = 10087 == msgType;
        ee.entryType = systemEntry ? 1 : 0;
        ee.unreadCount = systemEntry ? getSystemUnreadCount() : getUnreadCount();
        ee.relatedAppMessage = systemEntry ? findSystemNotice(msg.getMsg_id()) : findAppMessage(msg
                .getMsg_id());
        msg.setExtraForEntry(ee);
        return msg;
    }

    /**
     * App entries are entryType 0 and count unread messages of this app only, unlike the
     * non-system branch of buildSystemEntry, which counts all apps.
     */
    private NoticeBean buildAppEntry(Cursor c) {
        NoticeBean msg = new NoticeBean();
        msg.setSend_time(Long.parseLong(c.getString(c.getColumnIndex("create_time"))));
        msg.setMsg_id(c.getString(c.getColumnIndex("msg_id")));
        String appId = c.getString(c.getColumnIndex("app_id"));
        msg.setApp_id(appId);
        msg.setMsg_type(c.getInt(c.getColumnIndex("msg_type")));
        NoticeBean.EntryEntity ee = new NoticeBean.EntryEntity();

        ee.entryType = 0;
        ee.unreadCount = getAppUnreadCount(appId);
        ee.relatedAppMessage = findAppMessage(msg.getMsg_id());
        msg.setExtraForEntry(ee);
        return msg;
    }

    /**
     * Reads an app-message row, which must have app_info and custom_app_msg_content columns.
     * create_time and recv_time must be numeric strings, and app_info JSON becomes an AppBean.
     */
    public static NoticeBean buildNotice(Cursor c) {
        NoticeBean msg = new NoticeBean();
        msg.setSend_time(Long.parseLong(c.getString(c.getColumnIndex("create_time"))));
        msg.setMsg_content(c.getString(c.getColumnIndex("msg_content")));
        msg.setMsg_id(c.getString(c.getColumnIndex("msg_id")));
        msg.setMsg_type(c.getInt(c.getColumnIndex("msg_type")));
        msg.setApp_id(c.getString(c.getColumnIndex("app_id")));
        msg.setTitle(c.getString(c.getColumnIndex("title")));
        msg.setRecv_time(Long.parseLong(c.getString(c.getColumnIndex("recv_time"))));

        msg.setApp_info(WhistleUtils.gson.fromJson(c.getString(c.getColumnIndex("app_info")),
                                                   AppBean.class));

        // is_read is true only for the value 1.
        msg.setIs_read(c.getInt(c.getColumnIndex("is_read")) == 1 ? true : false);
        msg.setCustomContent(c.getString(c.getColumnIndex("custom_app_msg_content")));
        return msg;
    }

    /**
     * Package-visible so NoticeListTask can use it; reads only the columns common to system
     * messages, without app info or preview.
     */
    static NoticeBean buildBasicNotice(Cursor c) {
        NoticeBean msg = new NoticeBean();
        msg.setSend_time(Long.parseLong(c.getString(c.getColumnIndex("create_time"))));
        msg.setMsg_content(c.getString(c.getColumnIndex("msg_content")));
        msg.setMsg_id(c.getString(c.getColumnIndex("msg_id")));
        msg.setMsg_type(c.getInt(c.getColumnIndex("msg_type")));
        msg.setApp_id(c.getString(c.getColumnIndex("app_id")));
        msg.setTitle(c.getString(c.getColumnIndex("title")));
        msg.setRecv_time(Long.parseLong(c.getString(c.getColumnIndex("recv_time"))));
        msg.setIs_read(c.getInt(c.getColumnIndex("is_read")) == 1);
        return msg;
    }

    /**
     * Builds a received or sent notice from whichever table the cursor reads. Optional columns are
     * tested with getColumnIndex != -1, so one builder serves both schemas.
     */
    private NoticeBean buildNoticeFromCursor(Cursor c) {
        LogUtils.d("dbtime", "column names" + Arrays.asList(c.getColumnNames()));

        String msgId = c.getString(c.getColumnIndex("msg_id"));

        NoticeBean msg = new NoticeBean();
        msg.setMsg_content(c.getString(c.getColumnIndex("msg_content")));
        msg.setMsg_id(msgId);
        msg.setMsg_type(c.getInt(c.getColumnIndex("msg_type")));
        msg.setSend_uid(c.getString(c.getColumnIndex("send_uid")));
        msg.setTitle(c.getString(c.getColumnIndex("title")));
        msg.setRecv_time(Long.parseLong(c.getString(c.getColumnIndex("recv_time"))));

        if (c.getColumnIndex("is_cancel") != -1) {
            msg.setIsCancel(c.getInt(c.getColumnIndex("is_cancel")));
        }

        if (c.getColumnIndex("schedule_flag") != -1) {
            msg.setIsSendFlag(c.getInt(c.getColumnIndex("schedule_flag")));
        }

        // Rows that have real_send_time, which insertNotices writes, keep create_time as the
        // creation time and real_send_time as the send time; other rows use create_time as the
        // send time.
        if (c.getColumnIndex("real_send_time") != -1) {
            msg.setCreate_time(Long.parseLong(c.getString(c.getColumnIndex("create_time"))));
            msg.setSend_time(Long.parseLong(c.getString(c.getColumnIndex("real_send_time"))));
        } else {
            msg.setSend_time(Long.parseLong(c.getString(c.getColumnIndex("create_time"))));
        }

        // A notice sent by the current user takes the current user bean as its sender; for anyone
        // else the stored user_info JSON is parsed.
        String myId = app.getMyUid();
        if (!msg.getSend_uid().equals(myId)) {
            String string = c.getString(c.getColumnIndex("user_info"));
            if (TextUtils.isEmpty(string)) {
                // When getColumnIndex yields an empty value, the column is looked up again by
                // exact name in the column name list.
                string = c.getString(Arrays.asList(c.getColumnNames()).indexOf("user_info"));
            }
            if (!TextUtils.isEmpty(string)) {
                msg.setUser_info(WhistleUtils.gson.fromJson(string, UserBean.class));
            }
        } else {
            msg.setUser_info(app.getCurrentUser());
        }

        msg.setIs_read(c.getInt(c.getColumnIndex("is_read")) == 1 ? true : false);
        // 收藏时间
        msg.setIs_collected(!(TextUtils.isEmpty(c.getString(c.getColumnIndex("collecte_time")))));

        if (c.getColumnIndex("is_receipt") != -1) {
            msg.setIs_receipt(c.getInt(c.getColumnIndex("is_receipt")));

            // is_receipt 1 or 2 reads the receipt counts and their update time, and 2 also reads
            // the options JSON. Any other value, or a table without is_receipt, reads the read and
            // unread people counts when those columns exist. This matches how insertNotices wrote
            // them.
            if (msg.getIs_receipt() == 1
                || msg.getIs_receipt() == 2) {
                if (c.getColumnIndex("receipt_count") != -1) {
                    MsgReadState readState = new MsgReadState();
                    readState.setReceipted_count(c.getInt(c.getColumnIndex("receipt_count")));
                    readState.setUnreceipt_count(c.getInt(c.getColumnIndex("unreceipt_count")));
                    readState.setUpdate_time(Long.parseLong(c.getString(c
                            .getColumnIndex("receipt_people_update_time"))));
                    msg.setReadState(readState);
                }
                if (msg.getIs_receipt() == 2) {
                    msg.setReceipt_opt_json(c.getString(c.getColumnIndex("receipt_opt")));
                }
            } else if (c.getColumnIndex("read_people_count") != -1) {
                MsgReadState readState = new MsgReadState();
                readState.setReaded_count(c.getInt(c.getColumnIndex("read_people_count")));
                readState.setUnread_count(c.getInt(c.getColumnIndex("unread_people_count")));
                readState.setUpdate_time(Long.parseLong(c.getString(c
                        .getColumnIndex("read_people_update_time"))));
                msg.setReadState(readState);
            }
        } else if (c.getColumnIndex("read_people_count") != -1) {
            MsgReadState readState = new MsgReadState();
            readState.setReaded_count(c.getInt(c.getColumnIndex("read_people_count")));
            readState.setUnread_count(c.getInt(c.getColumnIndex("unread_people_count")));
            readState.setUpdate_time(Long.parseLong(c.getString(c
                    .getColumnIndex("read_people_update_time"))));
            msg.setReadState(readState);
        }

        if (c.getColumnIndex("receipt_state") != -1) {
            msg.setIs_receipted_flag(c.getInt(c.getColumnIndex("receipt_state")));
        }

        // 是否为官方应用消息
        if (c.getColumnIndex("is_official") != -1) {
            msg.setIs_authoritative(c.getInt(c.getColumnIndex("is_official")));
        }

        // 回执信息
        if (c.getColumnIndex("checked_receipt") != -1) {
            msg.setReceipt_opt(c.getString(c.getColumnIndex("checked_receipt")));
        }

        if (c.getColumnIndex("receipt_note") != -1) {
            msg.setReceipt_opt_info(c.getString(c.getColumnIndex("receipt_note")));
        }

        // 消息撤回数据
        if (c.getColumnIndex("revoke_info") != -1) {
            msg.setRevoke_info(c.getString(c.getColumnIndex("revoke_info")));
        }
        return msg;
    }

    /**
     * 移除收藏
     */
    public final void updateCollectState(String msgId) {
        // Clears the collected flag, stores the current time in milliseconds as text, then
        // broadcasts the message id.
        messageDb.setCollected(msgId, false, "" + System.currentTimeMillis());
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_cancel_collect", msgId);
    }

    /**
     * 获取消息列表(分页)
     *
     * @param cursor 要读取的游标，读取后关闭
     * @param offset 起始位置
     * @param limit 最多读取的条数
     * @param listener 结果回调
     */
    public final void loadNoticePage(final Cursor cursor, final int offset, final int limit,
            final NoticeListListener listener) {
        // Takes ownership of the cursor. It is read and closed on the work thread whatever
        // happens, so the caller must not use or close it after this call.
        final long startTime = System.currentTimeMillis();
        runOnWorkThread(new Runnable() {
            private int count = 0;

            @Override
            public void run() {
                try {
                    List<NoticeBean> notices = new ArrayList<NoticeBean>();

                    count = cursor.getCount();
                    if (count > 0 && count > offset) {
                        // Moving to offset - 1 makes the first moveToNext land on offset; offset 0
                        // gives -1, before the first row.
                        cursor.moveToPosition(offset - 1);
                        while (cursor.moveToNext()) {
                            // Type 0 rows become full notices, 10086 rows app entries and 10087
                            // rows the system entry. Other types are skipped and do not count
                            // toward limit. Example: limit 20 over 30 rows reads until 20 items
                            // are built.
                            int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                            if (msgType == 0) {
                                notices.add(buildNoticeFromCursor(cursor));
                            } else if (msgType == 10086) {
                                notices.add(buildAppEntry(cursor));
                            } else if (msgType == 10087) {
                                notices.add(buildSystemEntry(cursor));
                            }
                            if (notices.size() >= limit) {
                                break;
                            }
                        }
                    }

                    LogUtils.d("dbtime", "getMessageListImpl used : " + (System.currentTimeMillis() - startTime));

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNoticesLoaded(count, notices);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                    // On any error the listener is still called, with total 0 and an empty list.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNoticesLoaded(0, new ArrayList<NoticeBean>());
                        }
                    });
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        });
    }

    /**
     * 按标题搜索消息
     *
     * @param title 搜索关键字
     * @param listener 结果回调
     */
    public final void loadAppMessages(final String title, final AppMessageListListener listener) {
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {

                // Searches by title on the work thread and maps every matching row to a type 3
                // SearchItem.
                Cursor c = messageDb.queryNoticesByTitle(title);
                try {
                    final List<SearchItem> items = new ArrayList<SearchItem>();

                    int count = c.getCount();

                    while (c.moveToNext()) {
                        SearchItem item = new SearchItem();
                        LogUtils.d("dbtime", "column names" + Arrays.asList(c.getColumnNames()));
                        item.msgId = c.getString(c.getColumnIndex("msg_id"));
                        item.content = c.getString(c.getColumnIndex("msg_content"));
                        item.time = Long.parseLong(c.getString(c.getColumnIndex("create_time")));
                        item.text = c.getString(c.getColumnIndex("title"));
                        item.type = 3;
                        String tableName = c.getString(c.getColumnIndex("tb_name"));
                        // tb_name tells which table the row came from: "notice" gives direction 0,
                        // "my_send" gives 1, and anything else gives 2.
                        item.direction = "notice".equals(tableName) ? 0 : "my_send".equals(tableName) ? 1 : 2;
                        item.appJson = c.getString(c.getColumnIndex("app_info"));
                        items.add(item);
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAppMessagesLoaded(items);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
            }
        });
    }

    /**
     * 获取应用消息列表(分页)
     *
     * @param appId 为空时查询所有应用消息
     * @param offset 起始位置
     * @param limit 最多读取的条数
     * @param listener 结果回调
     */
    public final void loadNoticeList(final String appId, final int offset, final int limit,
            final NoticeListListener listener) {
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                Cursor c;
                // Only null selects all active app messages; an empty string is passed on to the
                // per-app query.
                if (appId == null) {
                    c = messageDb.queryActiveAppMessages();
                } else {
                    c = messageDb.queryAppMessagesByAppId(appId);
                }
                try {
                    final List<NoticeBean> notices = new ArrayList<NoticeBean>();

                    int count = c.getCount();

                    // Same paging rules as loadNoticePage, but here the cursor is opened on the
                    // work thread and rows are built with buildNotice.
                    if (count > 0 && count > offset) {
                        c.moveToPosition(offset - 1);
                        while (c.moveToNext()) {
                            notices.add(buildNotice(c));
                            if (notices.size() >= limit) {
                                break;
                            }
                        }
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNoticesLoaded(count, notices);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
            }
        });
    }

    public final void loadUnreadSummary(final UnreadCountListener listener) {
        runOnWorkThread(new Runnable() {
            // Fields rather than locals so the main-thread runnables can read them; each run sets
            // them at most once and then adds to count.
            private NoticeBean last = null;
            private int count = 0;

            @Override
            public void run() {
                Cursor c = null, unreadNotices = null, unreadAppMessages = null, unreadSystemMessages = null;
                try {
                    c = messageDb.queryNotices();
                    // The first row of queryNotices is taken as the last message and resolved by
                    // its msg_type: 0 gives the full notice, 10086 the app message, and 10087 the
                    // system message.
                    while (c.moveToNext()) {
                        int msgType = c.getInt(c.getColumnIndex("msg_type"));
                        if (msgType == 0) {
                            last = buildNoticeFromCursor(c);
                        } else if (msgType == 10086) {
                            String msgId = c.getString(c.getColumnIndex("msg_id"));
                            last = findAppMessage(msgId);
                        } else if (msgType == 10087) {
                            String msgId = c.getString(c.getColumnIndex("msg_id"));
                            last = findSystemNotice(msgId);
                        }
                        break;
                    }
                    // 查询未读的个数
                    unreadNotices = messageDb.queryUnreadNotices();
                    // The unread total adds the row counts of unread received notices, unread app
                    // messages and unread system messages.
                    count = unreadNotices.getCount();
                    unreadAppMessages = messageDb.queryUnreadAppMessages();
                    count += unreadAppMessages.getCount();

                    // 查询系统消息中未读的个数
                    unreadSystemMessages = messageDb.queryUnreadSystemMessages();
                    count += unreadSystemMessages.getCount();

                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.onUnreadCountChanged(count, last);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    // On error the listener gets whatever was computed before the failure, such as
                    // a last message with count still 0.
                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.onUnreadCountChanged(count, last);
                        }
                    });
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    if (unreadNotices != null) {
                        unreadNotices.close();
                    }
                    if (unreadAppMessages != null) {
                        unreadAppMessages.close();
                    }
                    if (unreadSystemMessages != null) {
                        unreadSystemMessages.close();
                    }
                }
            }
        });
    }

    /**
     * 获取系统消息列表
     *
     * @param offset
     * @param limit
     * @param listener
     */
    public final void loadSystemNotices(int offset, int limit, final NoticeListListener listener) {
        // Pages through the sent-notice query with loadNoticePage, which owns and closes the
        // cursor.
        Cursor cursor = messageDb.queryMySends();
        loadNoticePage(cursor, offset, limit, listener);
    }

    /**
     * 获取所有消息列表
     *
     * @param offset
     * @param limit
     * @param listener
     */
    public final void loadNotices(int offset, int limit, final NoticeListListener listener) {
        // With no open history database nothing is read and the listener is not called.
        if (messageDb != null) {
            Cursor cursor = messageDb.queryNotices();
            loadNoticePage(cursor, offset, limit, listener);
        }
    }

    /**
     * 取消收藏的时候判断当前数据库中是否存在该收藏
     */
    private void removeOrphanEntry(final String msgId) {
        // When the id is among the collected messages but exists as neither a received nor a sent
        // notice, updateCollectState clears its collected state and broadcasts. Only the first
        // collected row is checked.
        Cursor cursor = null;
        try {
            cursor = messageDb.queryCollectedByMsgId(msgId);
            while (cursor.moveToNext()) {
                Cursor c1 = null, c2 = null;
                try {
                    c1 = messageDb.queryNoticeByMsgId(msgId);
                    c2 = messageDb.queryMySendByMsgId(msgId);
                    if (!(c1.moveToNext()) && !(c2.moveToNext())) {
                        updateCollectState(msgId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c1 != null) {
                        c1.close();
                    }
                    if (c2 != null) {
                        c2.close();
                    }
                }

                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除通讯消息
     */
    public final boolean deleteNotice(String msgId) {

        // Deletes one received notice. A missing row shows a toast, logs and returns false before
        // anything is deleted.
        boolean hasUnreadMsg = false;
        boolean isTopEntry = false;

        Cursor cursor = messageDb.queryNoticeByMsgId(msgId);
        try {
            // 查询是否有未读消息
            if (!cursor.moveToNext()) {
                String message = "数据库中未查到该条数据,id：" + msgId;
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                LogUtils.e("DB error", message);
                return false;
            }
            // If reading is_read fails, hasUnreadMsg stays false and the delete still goes ahead.
            hasUnreadMsg = (cursor.getInt(cursor.getColumnIndex("is_read")) == 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        Cursor c = null;
        try {
            // 删除的是否是列表中消息的第一条
            c = messageDb.queryNotices();
            while (c.moveToNext()) {
                // The notice counts as the top entry only when it is the first row of
                // queryNotices, the row the unread summary shows as last.
                if (c.getString(c.getColumnIndex("msg_id")).equals(msgId)) {
                    isTopEntry = true;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        messageDb.deleteNotice(msgId);

        BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_delete", msgId);

        // 判断是否需要更新列表
        if (hasUnreadMsg || isTopEntry) {
            notifyUnreadCountChanged();
        }

        // 判断当前删除的消息是够存在于消息收藏列表
        removeOrphanEntry(msgId);
        return true;
    }

    /**
     * 删除应用消息
     */
    public final boolean removeAppNotice(String msgId, String appId) {
        // Deletes one app message and then repairs the app's entry row; a missing row returns
        // false before anything is deleted.
        Cursor cursor = messageDb.queryAppMessageByMsgId(msgId);
        boolean hasUnreadMsg = false;
        try {
            // 查询是否有未读消息
            if (!cursor.moveToNext()) {
                String message = "数据库中未查到该条数据,id：" + msgId;
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                LogUtils.e("DB error", message);
                return false;
            }
            hasUnreadMsg = (cursor.getInt(cursor.getColumnIndex("is_read")) == 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        Cursor c = null;
        boolean isTopEntry = false;
        boolean isTop = false;
        try {
            // 查询当前的应用分类中是否只有一条消息,当删除当前消息之后需要删除应用列表中的数据
            c = messageDb.queryAppMessagesByAppId(appId);

            // A count of 1 means this is the app's only message, so afterward the whole app entry
            // is removed through removeAppMessages.
            if (c.getCount() == 1) {
                isTop = true;
            }

            // 删除的是否是该应用中最新的一条
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex("msg_id")).equals(msgId)) {
                    isTopEntry = true;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        messageDb.deleteAppMessage(msgId);

        BroadcastUtils.sendBroadcast("com.prirarix.whistle.app_message_delete", msgId);

        if (isTop) {
            removeAppMessages(appId);
        } else {
            // When the deleted message was the app's first row, the entry is pointed at the new
            // first message and rebroadcast. When only its unread state mattered, the entry is
            // rebroadcast to update the count.
            if (isTopEntry) {
                Cursor appMessages = null;
                try {
                    appMessages = messageDb.queryAppMessagesByAppId(appId);
                    while (appMessages.moveToNext()) {
                        saveAppNotice(buildNotice(appMessages));
                        break;
                    }
                } finally {
                    if (appMessages != null) {
                        appMessages.close();
                    }
                }
                refreshAppEntry(appId);
            } else if (hasUnreadMsg) { // 更新未读标记
                refreshAppEntry(appId);
            }
        }

        if (hasUnreadMsg || isTopEntry) {
            notifyUnreadCountChanged();
        }

        return true;

    }

    /**
     * 重新查询应用入口，更新消息列表和获取当前分类的未读消息数量
     */
    public final void refreshAppEntry(String appId) {
        // Broadcasts the app's entry rebuilt from the first row of queryLastAppMessage; nothing is
        // sent when the app has no messages.
        Cursor cursor = null;
        try {
            cursor = messageDb.queryLastAppMessage(appId);
            while (cursor.moveToNext()) {
                BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_appmsg_entry_update", buildAppEntry(cursor));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除系统消息
     */
    public final boolean removeNotice(String msgId) {
        // Deletes one system message, mirroring removeAppNotice. Only the path for the last
        // remaining message reloads the unread summary, through clearSystemNotices.
        Cursor cursor = messageDb.querySystemMessageByMsgId(msgId);
        boolean isTopEntry = false;
        boolean isTop = false;

        try {
            if (!cursor.moveToNext()) {
                String message = "数据库中未查到该条数据,id：" + msgId;
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                LogUtils.e("DB error", message);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Cursor c = null;
        try {
            // 查询系统消息中是否只有一条消息
            c = messageDb.queryAllSystemMessages();

            if (c.getCount() == 1) {
                isTop = true;
            }

            // 删除的是否是最新的一条
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex("msg_id")).equals(msgId)) {
                    isTopEntry = true;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        messageDb.deleteSystemMessage(msgId);

        if (isTop) {
            clearSystemNotices();
        } else {
            if (isTopEntry) {
                Cursor systemMessages = null;
                try {
                    systemMessages = messageDb.queryAllSystemMessages();
                    while (systemMessages.moveToNext()) {
                        // overWrite true replaces the entry even when the next message's send time
                        // is not later than the current entry's, which the time check alone would
                        // refuse.
                        saveSystemNotice(buildBasicNotice(systemMessages), true);
                        break;
                    }
                } finally {
                    if (systemMessages != null) {
                        systemMessages.close();
                    }
                }
                NoticeBean lastNotice = findLatestSystemNotice();
                BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_notice_system_msg_entry_update", lastNotice);
            }
        }

        return true;
    }

    /**
     * 清空所有应用通知
     */
    public final void clearAllAppNotices() {
        // App messages are marked read, not deleted. Each tracked status-bar notification is
        // cancelled by its id parsed as an int, then the id list is emptied and the update is
        // broadcast.
        messageDb.markAllAppMessagesRead();
        notifyUnreadCountChanged();
        StatusBarManager statusBarMan = app.statusBarManager;
        for (String id : statusBarMan.appMessageIds) {
            statusBarMan.notificationManager.cancel(Integer.parseInt(id));
        }
        statusBarMan.appMessageIds.clear();
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_notice_all_appmsg_entry_update");
    }

    /**
     * 清空系统消息通知
     */
    public final void resetSystemNoticeAndBroadcast() {
        // Marks every system message read, cancels their status-bar notifications, then broadcasts
        // the system entry as it now stands.
        messageDb.markAllSystemMessagesRead();
        notifyUnreadCountChanged();
        StatusBarManager statusBarMan = app.statusBarManager;
        statusBarMan.cancelSystemMessages();
        NoticeBean lastNotice = findLatestSystemNotice();
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_notice_system_msg_entry_update", lastNotice);
    }

    /**
     * 标识消息为已读(默认为聊天消息)
     */
    public final void markRead(String msgId) {
        LogUtils.d(TAG, "markReadNotice  msgId:" + msgId);
        Cursor c = null;
        try {
            c = messageDb.queryNoticeByMsgId(msgId);
            // A missing row makes the is_read read fail; the catch logs it and nothing is updated.
            c.moveToNext();
            boolean isReaded = c.getInt(c.getColumnIndex("is_read")) == 1;
            // An already-read notice returns early with no broadcast or summary reload.
            if (isReaded) {
                LogUtils.d(TAG, "markReadMessage  this message is alread readed, so no need to go next");
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);
            messageDb.updateNotice(msgId, cv);
            // The notification id is the message id parsed as an integer. A non-numeric id throws
            // after the row was updated, so the broadcast and reload are skipped.
            app.statusBarManager.cancelNotification(Integer.valueOf(msgId), 0);
            BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_mark_read", msgId);
            notifyUnreadCountChanged();
        } catch (Exception e) {
            LogUtils.d(TAG, "markReadMessage   catch Exception : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 按消息id读取所有普通消息
     */
    public final Map<String, NoticeBean> loadNoticeMap() {
        long startTime = System.currentTimeMillis();
        Map<String, NoticeBean> notices = new HashMap<String, NoticeBean>();
        Cursor cursor = null;
        try {
            // Maps msg id to notice for type 0 rows of the sent-notice table only; a later row
            // with the same id replaces an earlier one, and an error returns the entries read so
            // far.
            cursor = messageDb.queryMySends();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(cursor.getColumnIndex("msg_type")) == 0) {
                        NoticeBean notice = buildNoticeFromCursor(cursor);
                        notices.put(notice.getMsg_id(), notice);
                    }
                }
            }
            LogUtils.d("dbtime", "getMessageListImpl used : " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notices;
    }

    public interface NoticeListListener {
        /**
         * total is the row count of the whole query, not of the page, so callers can tell whether
         * more pages exist.
         */
        public void onNoticesLoaded(final int total, List<NoticeBean> notices);
    }

    public interface AppMessageListListener {
        public void onAppMessagesLoaded(List<SearchItem> items);
    }

    public interface UnreadCountListener {
        /**
         * unread is the sum of three unread counts; last is null when there are no notice rows.
         */
        public void onUnreadCountChanged(int unread, NoticeBean last);
    }

    public final void recall(String msgId) {
        // Deletes the sent notice, then clears its collected mark when no copy of it remains.
        messageDb.deleteMySend(msgId);
        removeOrphanEntry(msgId);
    }

    /**
     * 广播未读数和最后一条消息
     */
    public final void notifyUnreadCountChanged() {
        LogUtils.d(TAG, "notifyUnreadCountChanged  invoked");

        // Runs asynchronously: the summary is read on the work thread and broadcast from the main
        // thread, with last_message added as JSON only when a last message exists.
        loadUnreadSummary(new UnreadCountListener() {
            @Override
            public void onUnreadCountChanged(int unread, NoticeBean last) {
                Bundle args = new Bundle();
                args.putInt("unread_count", unread);
                if (last != null) {
                    args.putString("last_message", WhistleUtils.gson.toJson(last));
                }
                BroadcastUtils.sendBroadcast("com.prirarix.whistle.unread_count_changed", args);
            }
        });
    }

    /**
     * 更新未回执/接收确认人数 (xx/xx人回执/xx/xx人接收)
     */
    public final void updateUnreceiptCount(String msgId, int unreceiptCount) {
        ContentValues cv = new ContentValues();
        // Only the unreceipted count and its update time change; the receipted count stays as
        // stored.
        cv.put("unreceipt_count", unreceiptCount);
        cv.put("receipt_people_update_time", System.currentTimeMillis());
        messageDb.updateMySend(msgId, cv);
    }

    public final void updateReceiptCount(String msgId, int count) {
        ContentValues cv = new ContentValues();
        cv.put("receipt_count", count);
        cv.put("receipt_people_update_time", System.currentTimeMillis());
        messageDb.updateMySend(msgId, cv);
    }

    /**
     * 读取已读未读/回执人数
     */
    public final MsgReadState getReadState(String msgId) {
        // Always returns a state that carries the id. Counts keep their defaults when no sent row
        // exists or reading fails. Which pair is read follows is_receipt, as in insertNotices.
        MsgReadState readState = new MsgReadState();
        readState.setMsg_id(msgId);
        Cursor cursor = null;
        try {
            cursor = messageDb.queryMySendByMsgId(msgId);
            if (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex("is_receipt"));
                if (type == 1 || type == 2) {
                    readState.setReceipted_count(cursor.getInt(cursor.getColumnIndex("receipt_count")));
                    readState.setUnreceipt_count(cursor.getInt(cursor
                            .getColumnIndex("unreceipt_count")));
                    readState.setUpdate_time(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex("receipt_people_update_time"))));

                } else {
                    readState.setReaded_count(cursor.getInt(cursor
                            .getColumnIndex("read_people_count")));
                    readState.setUnread_count(cursor.getInt(cursor
                            .getColumnIndex("unread_people_count")));
                    readState.setUpdate_time(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex("read_people_update_time"))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return readState;
    }

    /**
     * 查询消息的已读数
     */
    public final int getReadCount(String msgId) {
        // Reads read_count from the received notice; 0 when the row is missing or reading fails.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = messageDb.queryNoticeByMsgId(msgId);
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("read_count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;

    }
}
