/*
 * Sends app messages for user 1001 straight to the server, then checks how the client shows them.
 * Each app gets one entry row in the received notices, with an unread count, and that row opens a
 * list of the app's messages. The notice manager also picks which message represents an app.
 * appSends is the only way messages enter, and both tests start from a fresh install with user
 * 1001 signed in through NoticeTestSupport.
 */
package com.prirarix.whistle.module.appmsg;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.appmsg.view.AppMessageListActivity;
import com.prirarix.whistle.module.notice.NoticeTestSupport;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** An app's messages, reached from its entry row in the received notices. */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    /** The app's own server messages the student (user 1001); returns the message's msg_id. */
    public static String appSends(String appId, String appName, String title) throws Exception {
        // The message body is the title plus a fixed suffix, and to addresses it to user 1001
        // only.
        FormBody form = new FormBody.Builder().add("app_id", appId).add("app_name", appName).add("title", title)
                .add("message", title + "：请查看").add("to", "1001").build();
        Request request = new Request.Builder().post(form).url(System.getProperty("whistle.server") + "/apps/sendAppMsg").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            // A status other than 0 fails the test here, before any screen is looked at.
            assertTrue(body.contains("\"status\":0"));
            // Replaces the whole body with the digits of the quoted data field, so
            // {"status":0,"data":"57"} gives 57. If data is not a quoted number, the body comes
            // back unchanged.
            return body.replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
        }
    }

    @Test
    public void entryRowOpensTheAppsMessagesWhichCanBeMarkedReadAndDeleted() throws Exception {
        freshInstall();
        NoticeTestSupport.signIn("{\"user_id\":\"1001\",\"name\":\"张三\",\"skey\":\"k\"}");
        // The nanoTime suffix makes the app name unique, so rows that earlier runs left on the
        // server cannot match it.
        String appName = "宿舍报修" + System.nanoTime();
        // Builds a fresh numeric app id for each run from the low digits of nanoTime, offset from
        // 900000.
        String appId = String.valueOf(900000 + System.nanoTime() % 100000);
        appSends(appId, appName, "报修已受理");
        appSends(appId, appName, "维修已完成");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView received = NoticeTestSupport.pulledNotices(main);
        runUntil(() -> NoticeTestSupport.row(received, appName) != null);
        View count = NoticeTestSupport.row(received, appName).findViewById(R.id.tv_unread_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        // Two messages from one app share a single entry row, whose counter reads 2.
        assertEquals("2", texts(count).get(0));
        NoticeTestSupport.row(received, appName).findViewById(R.id.notice_item_set_read).performClick();
        // Marking as read is asynchronous, so the wait lasts until the counter stops being
        // VISIBLE.
        runUntil(() -> NoticeTestSupport.row(received, appName).findViewById(R.id.tv_unread_count).getVisibility() != View.VISIBLE);

        // Clicking the row's container, not its read button, opens the app's own message list.
        NoticeTestSupport.row(received, appName).findViewById(R.id.container).performClick();
        Intent open = nextStarted(main);
        assertEquals(AppMessageListActivity.class.getName(), open.getComponent().getClassName());
        Activity messages = Robolectric.buildActivity(AppMessageListActivity.class, open).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lv_app_msg_list);
        runUntil(() -> NoticeTestSupport.row(list, "报修已受理") != null && NoticeTestSupport.row(list, "维修已完成") != null);
        NoticeTestSupport.viewWithText(NoticeTestSupport.row(list, "报修已受理"),
                messages.getString(R.string.delete)).performClick();
        runUntil(() -> NoticeTestSupport.row(list, "报修已受理") == null);

        // A second activity built from the same intent loads the list again. The deleted message
        // must therefore have been removed from storage, not only from the first screen's adapter.
        Activity again = Robolectric.buildActivity(AppMessageListActivity.class, open).setup().get();
        ListView reopened = (ListView) again.findViewById(R.id.lv_app_msg_list);
        runUntil(() -> NoticeTestSupport.row(reopened, "维修已完成") != null);
        assertNull(NoticeTestSupport.row(reopened, "报修已受理"));
    }

    @Test
    public void deletingAnAppsNewestMessageMovesItsEntryToItsOlderMessage() throws Exception {
        freshInstall();
        WhistleApplication app = NoticeTestSupport.signIn("{\"user_id\":\"1001\",\"name\":\"张三\",\"skey\":\"k\"}");
        String appId = String.valueOf(900000 + System.nanoTime() % 100000);
        String older = appSends(appId, "宿舍报修", "报修已受理");
        // Waits over a second between sends so each message is definitely newer than the one
        // before.
        Thread.sleep(1100);
        String newest = appSends(appId, "宿舍报修", "维修已完成");
        Thread.sleep(1100);
        // A third message from another app id (the first id with 1 appended) is sent last. Its row
        // appearing is taken as the sign that the pull has finished.
        appSends(appId + "1", "图书馆", "图书到期提醒");

        ListView received = NoticeTestSupport.pulledNotices();
        runUntil(() -> NoticeTestSupport.row(received, "图书馆") != null);
        // Removing the newest message must hand the app's entry to the remaining older one, which
        // is matched by the msg_id that appSends returned.
        app.noticeManager.removeAppNotice(newest, appId);
        assertEquals(older, app.noticeManager.findAppEntry(appId).getMsg_id());
    }
}
