/*
 * Tests publishing a notice and the sent notices page as teacher 1002, along with the receiver
 * picker's rules, read back through the selection manager's relay token. pulledSentNotices opens a
 * fresh main screen and switches the notices tab to the sent page. It then pulls that page, as
 * NoticeTestSupport.pulledNotices does for received notices. Backend state is checked with askAs
 * queries made as user 1003 or 1002.
 */
package com.prirarix.whistle.module.notice;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.askAs;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.lastToast;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.noticesTab;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.pullToRefresh;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.signIn;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.teacherSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;
import com.prirarix.whistle.module.mainpage.HomeTestSupport;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.notice.view.MySentNoticeFragment;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a notice and the sent notices page. */
@RunWith(RobolectricTestRunner.class)
public class SentNoticesTest {

    /** The sent page of a freshly started main screen, pulled from the server. */
    static ListView pulledSentNotices() throws Exception {
        // A new main screen on each call, so the list holds only what this pull brings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MySentNoticeFragment sent = noticesTab(main, MySentNoticeFragment.class);
        ((ViewGroup) main.findViewById(R.id.ll_main_notice_switch)).getChildAt(1).performClick();
        ListView list = (ListView) sent.getView().findViewById(R.id.personal_listview);
        // The list sits directly in its SwipeRefreshLayout, whose listener pullToRefresh calls.
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        return list;
    }

    @Test
    public void publishedNoticeReachesTheReceiversList() throws Exception {
        freshInstall();
        WhistleApplication app = signIn(NoticeTestSupport.TEACHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The right panel offers sending only once publishing is enabled, so the test waits for
        // that flag before tapping.
        runUntil(() -> app.noticePublishEnabled);
        main.findViewById(R.id.main_title_right_panel).performClick();
        // The send-notice entry is found in the window that HomeTestSupport.topWindow returns for
        // that id, not in the main screen's own views.
        View sendNotice = HomeTestSupport.topWindow(main, R.id.ll_send_notice).findViewById(R.id.ll_send_notice);
        // Waits until the entry is actually on screen before clicking it.
        runUntil(() -> sendNotice.getGlobalVisibleRect(new Rect()));
        sendNotice.performClick();
        NoticePublishActivity publish = Robolectric.buildActivity(NoticePublishActivity.class, nextStarted(main)).setup().get();
        String title = "放假通知" + System.nanoTime();
        // The title and content fields, the receiver picker and the send button are found by their
        // hint or label text under the content view.
        View form = publish.findViewById(android.R.id.content);
        ((EditText) NoticeTestSupport.viewWithText(form, publish.getString(R.string.notice_title_hint))).setText(title);
        ((EditText) NoticeTestSupport.viewWithText(form, publish.getString(R.string.notice_content_hint))).setText("国庆放假七天");
        NoticeTestSupport.viewWithText(form, publish.getString(R.string.select_receiver)).performClick();
        // The picker's intent is kept so that its result can be delivered to this same request.
        Intent pick = nextStarted(publish);
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, pick).setup().get();
        // Picks the college under the school as the receivers.
        NoticeDetailTest.pick(select, "示范大学", "计算机学院");
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, null);
        NoticeTestSupport.viewWithText(form, publish.getString(R.string.notice_send)).performClick();
        // Sending finishes the publish screen; its toast is checked only after that.
        runUntil(publish::isFinishing);
        assertEquals(publish.getString(R.string.notice_send_success), lastToast());
        // The published notice must show on the sender's own sent page.
        ListView sentList = pulledSentNotices();
        runUntil(() -> NoticeTestSupport.row(sentList, title) != null);

        signIn(NoticeTestSupport.STUDENT);
        ListView received = NoticeTestSupport.pulledNotices();
        runUntil(() -> NoticeTestSupport.row(received, title) != null);
        assertTrue(texts(NoticeTestSupport.row(received, title)).contains("李老师"));
        // User 1003 gets no resent copy of this notice from the backend.
        assertFalse(askAs("1003", "m=orginfo&a=reSendMsgInfo").contains(title));
    }

    @Test
    public void clearingOneChildOfASelectedOrganisationKeepsItsSiblings() throws Exception {
        freshInstall();
        WhistleApplication app = signIn(NoticeTestSupport.TEACHER);
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class).setup().get();
        // Tapping the school row as a list item opens its children.
        View school = NoticeDetailTest.pickerRow(select, "示范大学");
        ((ListView) school.getParent()).performItemClick(school, 0, 0);
        ((ViewGroup) NoticeDetailTest.pickerRow(select, "计算机学院")).getChildAt(0).performClick();
        NoticeDetailTest.pick(select, "计算机学院", "张三");
        // The picks are read back as the exact relay token string.
        assertEquals("1002", app.getSelectionManager().getRelayToken());
    }

    @Test
    public void aPartlyPickedOrganisationDoesNotSelectItsParent() throws Exception {
        freshInstall();
        WhistleApplication app = signIn(NoticeTestSupport.TEACHER);
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class).setup().get();
        // Opens the school and then the college by item clicks at their real positions in the
        // list.
        for (String name : new String[]{"示范大学", "计算机学院"}) {
            View row = NoticeDetailTest.pickerRow(select, name);
            ((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
        }
        ((ViewGroup) NoticeDetailTest.pickerRow(select, "张三")).getChildAt(0).performClick();
        // Goes back up one level before picking another college.
        select.onBackPressed();
        NoticeDetailTest.pick(select, "外国语学院");
        // The token holds only the two picks, comma-separated: the school is not added even though
        // picks sit under it.
        assertEquals("102,1001", app.getSelectionManager().getRelayToken());
    }

    @Test
    public void sentNoticeIsRevokedForItsReceiversAndDeleted() throws Exception {
        freshInstall();
        signIn(NoticeTestSupport.TEACHER);
        // Sent to user 1003 directly over HTTP, without the publish screen.
        String title = teacherSends("作业提交" + System.nanoTime(), "1003");
        ListView list = pulledSentNotices();
        runUntil(() -> NoticeTestSupport.row(list, title) != null);

        NoticeTestSupport.row(list, title).findViewById(R.id.notice_item_cancel_notice).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until some text in the row starts with the marker string checked here, which
        // replaces the cancel action.
        runUntil(() -> texts(NoticeTestSupport.row(list, title)).stream().anyMatch(t -> t.startsWith("已撤销")));
        // After the revoke, user 1003's resend query must no longer carry the notice.
        assertFalse(askAs("1003", "m=orginfo&a=reSendMsgInfo").contains(title));

        NoticeTestSupport.row(list, title).findViewById(R.id.notice_item_delete).performClick();
        runUntil(() -> NoticeTestSupport.row(list, title) == null);
        // Deleting must also drop the notice from the teacher's sent list on the backend.
        assertFalse(askAs("1002", "m=authority&a=getMySendMsgList").contains(title));
    }
}
