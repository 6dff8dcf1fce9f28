/*
 * Drives the app under Robolectric against a live backend, whose address comes from the
 * whistle.server system property, and checks what reaches the status bar. Notices and app messages
 * are sent over HTTP, and the push they cause is run by hand. pushed waits for the next started
 * service aimed at GetuiIntentService and runs it, then looks the notification up by the message
 * id parsed as an int. tapped fires a notification's content intent, runs the StatusBarManager
 * service that this starts, and returns the activity it opens. Each test calls freshInstall first;
 * NoticeTestSupport.lastMsgId is shared and is overwritten by every send.
 */
package com.prirarix.whistle.module.notice;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.pulledNotices;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.row;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.signIn;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.teacherSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.GetuiIntentService;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.manager.StatusBarManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.appmsg.AppMessagesTest;
import com.prirarix.whistle.module.appmsg.view.AppMessageDetailActivity;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Pushed notices and app messages in the status bar, and their recall. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void pushedNoticeAndAppMessageShowNotificationsThatOpenThemAndARevokeOrRecallTakesThemBack() throws Exception {
        // The cloud config is set by hand, but the user is not: signing in goes through the login
        // screen with a typed student number and password rather than through
        // NoticeTestSupport.signIn.
        freshInstall();
        WhistleApplication app = WhistleApplication.getInstance();
        app.initServices();
        app.setCloudConfig(WhistleUtils.gson.fromJson("{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
                + "\"api_server\":\"https://api.demo.edu.example\"}", CloudConfig.class));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user_name)).setText("20200001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("pass1234");
        login.findViewById(R.id.btn_login).performClick();
        nextStarted(login);

        // The nanoTime suffix makes the title unique on the shared backend, so the checks below
        // cannot match a notice left by an earlier run.
        String title = teacherSends("停电通知" + System.nanoTime(), "1001");
        // Read at once, because the next teacherSends or sends overwrites lastMsgId.
        String msgId = NoticeTestSupport.lastMsgId;
        // pushed returns null when no notification was posted under this id, so the next line
        // would then fail on a null rather than on a wrong text.
        Notification notice = pushed(app, msgId);
        assertEquals(title, shadowOf(notice).getContentText().toString());
        Intent opened = tapped(app, notice);
        // The tap must lead to the notice's detail screen, carrying the same msg_id the backend
        // returned when the notice was sent.
        assertEquals(NoticeDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(msgId, opened.getStringExtra("msg_id"));

        // For a non-negative nanoTime this gives an id from 900000 to 999999; a nanoTime ending in
        // 12345, for example, gives "912345", so each run uses a fresh app entry.
        String appId = String.valueOf(900000 + System.nanoTime() % 100000);
        String appMsgId = AppMessagesTest.appSends(appId, "宿舍报修", "报修已受理");
        // Same push and tap path as the notice above, but for an app message, which must open the
        // app message detail screen instead.
        Intent appOpened = tapped(app, pushed(app, appMsgId));
        assertEquals(AppMessageDetailActivity.class.getName(), appOpened.getComponent().getClassName());
        assertEquals(appMsgId, appOpened.getStringExtra("msg_id"));

        // The recall is posted straight to the backend's /apps/recallAppMsg, outside the app, so
        // only the push it causes can take the notification back.
        Request recall = new Request.Builder().url(System.getProperty("whistle.server") + "/apps/recallAppMsg")
                .post(new FormBody.Builder().add("msg_id", appMsgId).build()).build();
        // The response is closed unread; only the resulting push matters.
        new OkHttpClient().newCall(recall).execute().close();
        // With a null id, pushed only runs the next push and looks nothing up, because removal may
        // happen after the service returns.
        pushed(app, null);
        // Polls until no notification is left under the app message's id.
        runUntil(() -> notifications(app).getNotification(Integer.parseInt(appMsgId)) == null);
        // The recall must also drop the app's entry from the notice manager, not just the status
        // bar item.
        assertNull(app.noticeManager.findAppEntry(appId));

        // Revoked by user 1002, who sent the notice.
        NoticeTestSupport.askAs("1002", "m=authority&a=noticeRevoke&msg_id=" + msgId);
        pushed(app, null);
        runUntil(() -> notifications(app).getNotification(Integer.parseInt(msgId)) == null);
        // The revoked notice stays in the message database with is_cancel set to 1 instead of
        // being deleted; try-with-resources closes the cursor.
        try (Cursor row = app.noticeManager.messageDb.queryNoticeIncludingCanceled(msgId)) {
            assertTrue(row.moveToNext());
            assertEquals(1, row.getInt(row.getColumnIndex("is_cancel")));
        }
    }

    private static ShadowNotificationManager notifications(WhistleApplication app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Runs the Getui intent service, as Android would, for the next push that the Getui stand-in
     * delivers; returns the notification then shown under the message id (null when none is given).
     */
    private static Notification pushed(WhistleApplication app, String msgId) {
        // A one-element array, because the lambda cannot assign a local variable; it keeps the
        // last intent taken off the queue.
        Intent[] push = new Intent[1];
        // Each poll takes an intent off the started-service queue, so services other than
        // GetuiIntentService are consumed and skipped until the push arrives.
        runUntil(() -> (push[0] = shadowOf(app).getNextStartedService()) != null
                && push[0].getComponent().getClassName().equals(GetuiIntentService.class.getName()));
        // Creates the service and hands it the push intent with flags 0 and start id 1, as the
        // system would.
        Robolectric.buildService(GetuiIntentService.class, push[0]).create().startCommand(0, 1);
        return msgId == null ? null : notifications(app).getNotification(Integer.parseInt(msgId));
    }

    /** Taps the notification: runs the service it starts, and returns the screen that one opens. */
    private static Intent tapped(WhistleApplication app, Notification shown) throws Exception {
        // Under Robolectric, sending the pending intent only records the service it starts, so the
        // next line runs StatusBarManager by hand.
        shown.contentIntent.send();
        Robolectric.buildService(StatusBarManager.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The times the list shows a row with the title. */
    private static int rows(ListView list, String title) {
        // Every adapter row is drawn with getView, so rows scrolled out of view count; a result of
        // 2 means the notice is listed twice.
        int shown = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown += texts(list.getAdapter().getView(i, null, list)).contains(title) ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void noticePushedWhileSignedOutOrToAnotherAccountOfThePhoneShowsOnlyToItsReceiverOnceAfterTheNextSignIn() throws Exception {
        freshInstall();
        // fetch tells the backend that this device belongs to user 1001, and setUser(null) then
        // signs out, so the push for the missed notice must post no notification.
        WhistleApplication app = signIn(NoticeTestSupport.STUDENT);
        fetch(app);
        app.setUser(null);
        String missed = teacherSends("补考通知" + System.nanoTime(), "1001");
        assertNull(pushed(app, NoticeTestSupport.lastMsgId));

        // Signing in and fetching as user 1002 moves the device to the teacher.
        fetch(signIn(NoticeTestSupport.TEACHER));
        String notTheTeachers = teacherSends("补考名单" + System.nanoTime(), "1001");
        String notTheTeachersId = NoticeTestSupport.lastMsgId;
        String own = teacherSends("教研会议" + System.nanoTime(), "1002");
        assertNotNull(pushed(app, NoticeTestSupport.lastMsgId));
        // A notice for 1001 pushed while the teacher holds the device must show nothing, although
        // the teacher's own notice does.
        assertNull(notifications(app).getNotification(Integer.parseInt(notTheTeachersId)));
        ListView teachers = pulledNotices();
        runUntil(() -> row(teachers, own) != null);
        // The teacher's list must not carry the notice meant for user 1001.
        assertNull(row(teachers, notTheTeachers));

        fetch(signIn(NoticeTestSupport.STUDENT));
        String shown = teacherSends("考场安排" + System.nanoTime(), "1001");
        assertNotNull(pushed(app, NoticeTestSupport.lastMsgId));
        ListView list = pulledNotices();
        // The first notice must appear once the pull has filled the list; the checks below then
        // run on that complete list.
        runUntil(() -> row(list, missed) != null);
        // Each of the three notices for 1001 (missed while signed out, sent while the teacher held
        // the device, and pushed now) is listed exactly once, so a push and a pull do not
        // duplicate a notice.
        assertEquals(1, rows(list, missed));
        assertEquals(1, rows(list, notTheTeachers));
        assertEquals(1, rows(list, shown));
    }

    /** Fetches the signed-in user's notices, which tells the backend whose this device is, as signing in does. */
    private static void fetch(WhistleApplication app) {
        // Set by the callback; the one-element array lets the lambda write to it.
        boolean[] fetched = new boolean[1];
        app.noticeManager.fetchNotices(() -> fetched[0] = true);
        runUntil(() -> fetched[0]);
    }

    @Test
    public void recallBroadcastTakesTheNoticeOffTheList() throws Exception {
        freshInstall();
        WhistleApplication app = signIn(NoticeTestSupport.STUDENT);
        String title = teacherSends("临时调课" + System.nanoTime(), "1001");
        String msgId = NoticeTestSupport.lastMsgId;
        String kept = teacherSends("正常上课" + System.nanoTime(), "1001");
        ListView list = pulledNotices();
        runUntil(() -> row(list, title) != null);

        // A recall broadcast with msg_type "1" and the notice's msg_id.
        app.sendBroadcast(new Intent("com.prirarix.whistle.action_recall_msg").putExtra("msg_type", "1").putExtra("msg_id", msgId));
        // The row must leave the already open list, with no refresh.
        runUntil(() -> row(list, title) == null);
        ListView reopened = pulledNotices();
        // The kept notice shows that the fresh pull has finished before the absence of the
        // recalled one is checked.
        runUntil(() -> row(reopened, kept) != null);
        assertNull(row(reopened, title));
    }
}
