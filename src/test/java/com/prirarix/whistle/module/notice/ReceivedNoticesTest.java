/*
 * Checks the received notices tab against the live backend: two notices are sent to user 1001 from
 * outside the app and pulled into the list. One of them is then marked read and deleted. The
 * second notice is waited for after reopening, so the deleted one's absence is checked only on a
 * filled list.
 */
package com.prirarix.whistle.module.notice;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.pulledNotices;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.row;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.signIn;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.teacherSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.notice.view.MyReceivedNoticeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The received notices tab. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedNoticesTest {

    @Test
    public void pullFetchesNewNoticesThatCanBeMarkedReadAndDeleted() throws Exception {
        freshInstall();
        signIn(NoticeTestSupport.STUDENT);
        String title = teacherSends("运动会报名" + System.nanoTime(), "1001");
        String kept = teacherSends("体检通知" + System.nanoTime(), "1001");

        ListView list = pulledNotices();
        // row draws a fresh view from the adapter on each call, so the row is looked up again
        // after every click rather than kept.
        runUntil(() -> row(list, title) != null);
        View unreadDot = row(list, title).findViewById(R.id.unread_no);
        // A newly pulled notice shows its unread dot.
        assertEquals(View.VISIBLE, unreadDot.getVisibility());
        assertTrue(texts(row(list, title)).contains("李老师"));

        row(list, title).findViewById(R.id.notice_item_set_read).performClick();
        // Polled, because the dot is hidden only once the mark-read step is done.
        runUntil(() -> row(list, title).findViewById(R.id.unread_no).getVisibility() != View.VISIBLE);

        row(list, title).findViewById(R.id.notice_item_delete).performClick();
        // The deleted row leaves the open list without a refresh.
        runUntil(() -> row(list, title) == null);
        ListView reopened = pulledNotices();
        runUntil(() -> row(reopened, kept) != null);
        // A fresh pull must not bring the deleted notice back from the server.
        assertNull(row(reopened, title));
    }
}
