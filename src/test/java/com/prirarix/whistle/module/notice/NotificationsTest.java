package com.prirarix.whistle.module.notice;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.pulledNotices;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.row;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.signIn;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.teacherSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.StatusBarManager;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J28: notice notifications and the recall broadcast. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void tappedNoticeNotificationOpensTheNotice() throws Exception {
        freshInstall();
        WhistleApplication app = signIn(NoticeTestSupport.STUDENT);
        String title = teacherSends("停电通知" + System.nanoTime(), "1001");
        int id = Integer.parseInt(NoticeTestSupport.lastMsgId);
        Intent tap = new Intent(app, StatusBarManager.class).putExtra("type", 0)
                .putExtra("only_msgId", true).putExtra("msg_id", NoticeTestSupport.lastMsgId);
        app.statusBarManager.showNotification(id, title, "李老师", title,
                PendingIntent.getService(app, id, tap, PendingIntent.FLAG_IMMUTABLE));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals(title, shadowOf(shown).getContentText().toString());

        shown.contentIntent.send();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(StatusBarManager.class, service).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), opened.getComponent().getClassName());
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, opened).setup().get();
        TextView titleView = (TextView) detail.findViewById(R.id.tv_notice_title);
        runUntil(() -> title.equals(titleView.getText().toString()));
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

        app.sendBroadcast(new Intent("com.prirarix.whistle.action_recall_msg").putExtra("msg_type", "1").putExtra("msg_id", msgId));
        runUntil(() -> row(list, title) == null);
        ListView reopened = pulledNotices();
        runUntil(() -> row(reopened, kept) != null);
        assertNull(row(reopened, title));
    }
}
