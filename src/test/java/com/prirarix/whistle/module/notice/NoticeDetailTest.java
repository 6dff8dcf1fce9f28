/*
 * Covers a received notice's detail screen. openFromList pulls the list, waits for a row with the
 * title, taps it and builds the detail from the started intent. morePopup taps the title's right
 * panel and returns the newest popup. pick walks the receiver picker through its organisation
 * levels. The tests cover reading, collecting and relaying as a teacher, and answering a receipt
 * as a student. They also cover pasting over a backwards selection and a revoke for another msg_id
 * while a notice loads by id.
 */
package com.prirarix.whistle.module.notice;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.askAs;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.lastToast;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.findList;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.pulledNotices;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.row;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.signIn;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.viewWithText;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.teacherSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.widget.CopyEditText;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A received notice's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailTest {

    /** Pulls the student's notices and taps the row of the title, as the user opens a notice. */
    static NoticeDetailActivity openFromList(String title) throws Exception {
        ListView list = pulledNotices();
        runUntil(() -> row(list, title) != null);
        // The tap goes to the row's container view, which handles the click.
        row(list, title).findViewById(R.id.container).performClick();
        // The list's context is the activity that hosts it, and nextStarted reads that activity's
        // started intent.
        Intent intent = nextStarted((Activity) list.getContext());
        return Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
    }

    static PopupWindow morePopup(NoticeDetailActivity detail) {
        detail.findViewById(R.id.title_right_panel).performClick();
        // A new popup is shown on each tap, so callers call this again to see the current state.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The row of the receiver choice that shows the name, once its level has loaded. */
    static View pickerRow(SelectUserActivity select, String name) {
        ListView list = findList(select.getWindow().getDecorView());
        runUntil(() -> viewWithText(list, name) != null);
        // The row is the parent of the text view that shows the name.
        return (View) viewWithText(list, name).getParent();
    }

    /** Opens the organisations named before the last name, taps the last one's tick box and confirms. */
    static void pick(SelectUserActivity select, String... path) {
        // Example: for 示范大学, 外国语学院, 王五 the first two names are opened as levels, and 王五's row is
        // ticked.
        for (int i = 0; i < path.length - 1; i++) {
            View row = pickerRow(select, path[i]);
            ListView list = (ListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        ((ViewGroup) pickerRow(select, path[path.length - 1])).getChildAt(0).performClick();
        viewWithText(select.getWindow().getDecorView(), select.getString(R.string.ok)).performClick();
        // Confirming must finish the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    @Test
    public void openedFromTheListItIsReadCollectedAndRelayed() throws Exception {
        freshInstall();
        signIn(NoticeTestSupport.TEACHER);
        // nanoTime makes the title unique, so rows left on the backend by earlier runs cannot
        // match it.
        String title = NoticeTestSupport.sends("1001", "讲座通知" + System.nanoTime(), "1002", null);
        NoticeDetailActivity detail = openFromList(title);
        assertEquals(title, ((TextView) detail.findViewById(R.id.tv_notice_title)).getText().toString());
        TextView readCount = (TextView) detail.findViewById(R.id.notice_read_times);
        // Opening the notice must raise the read count to 1.
        runUntil(() -> readCount.getText().toString().equals(detail.getString(R.string.read_count, 1)));

        morePopup(detail).getContentView().findViewById(R.id.collect_panel).performClick();
        assertEquals(detail.getString(R.string.collect_notice_succed), lastToast());
        // After collecting, the popup offers to cancel the collection instead.
        assertTrue(texts(morePopup(detail).getContentView()).contains(detail.getString(R.string.cancel_collect_notice)));

        // The relay item may only turn visible later, so the popup is reopened on each poll.
        runUntil(() -> morePopup(detail).getContentView().findViewById(R.id.relay_panel).getVisibility() == View.VISIBLE);
        morePopup(detail).getContentView().findViewById(R.id.relay_panel).performClick();
        Intent pick = nextStarted(detail);
        pick(Robolectric.buildActivity(SelectUserActivity.class, pick).setup().get(), "示范大学", "外国语学院", "王五");
        // Hands the picker's result back as the system would, which makes the detail send the
        // relay.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, null);
        runUntil(() -> detail.getString(R.string.notice_relay_sucess).equals(lastToast()));
        // The relay is checked on the backend as user 1003.
        assertTrue(askAs("1003", "m=orginfo&a=reSendMsgInfo").contains(title));
    }

    @Test
    public void receiptChoiceIsSentAndKeptOnTheServer() throws Exception {
        freshInstall();
        signIn(NoticeTestSupport.STUDENT);
        // A receipt with two options; the student answers the second one, at index 1.
        String title = teacherSends("参会回执" + System.nanoTime(), "1001",
                "{\"receipt_title\":\"是否参加\",\"receipt_opt_ary\":[\"参加\",\"不参加\"],\"w_info\":0}");
        NoticeDetailActivity detail = openFromList(title);
        // The student sees no relay item.
        assertEquals(View.GONE, morePopup(detail).getContentView().findViewById(R.id.relay_panel).getVisibility());
        RadioGroup options = (RadioGroup) detail.findViewById(R.id.rg_receipt_panel);
        runUntil(() -> options.getChildCount() >= 2);
        options.getChildAt(1).performClick();
        detail.findViewById(R.id.btn_receipt_confirm).performClick();
        runUntil(detail::isFinishing);
        assertEquals("提交成功", lastToast());
        // Sending option 0 again still returns "1", which shows that the first answer is kept on
        // the server.
        String again = askAs("1001", "m=receipt&a=setMsgReceiptState&receipt_opt=0&msg_id=" + msgIdOf(detail));
        assertTrue(again, again.contains("\"receipt_opt\":\"1\""));
    }

    @Test
    public void remarkPasteReplacesASelectionMadeBackwards() {
        Context context = RuntimeEnvironment.getApplication();
        CopyEditText remark = new CopyEditText(context);
        remark.setText("abcd");
        // The selection runs from 3 back to 1 and covers "bc", so pasting "X" gives "aXd".
        remark.setSelection(3, 1);
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "X"));
        remark.onTextContextMenuItem(android.R.id.paste);
        assertEquals("aXd", remark.getText().toString());
    }

    @Test
    public void aRevokeArrivingWhileANoticeLoadsByIdLeavesItOpen() throws Exception {
        freshInstall();
        signIn(NoticeTestSupport.STUDENT);
        String title = teacherSends("停水通知" + System.nanoTime(), "1001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
                .putExtra("only_msgId", true).putExtra("msg_id", NoticeTestSupport.lastMsgId);
        // Only create() runs, so the notice is still loading by id when the broadcast arrives.
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).create().get();
        // Sent synchronously, so the receiver has run before the check below; msg_id "1" is not
        // this notice's id.
        LocalBroadcastManager.getInstance(detail).sendBroadcastSync(
                new Intent("com.prirarix.whistle.action_notice_is_canceled").putExtra("msg_id", "1"));
        // A revoke for another id must not close the screen, and the notice must still load.
        assertFalse(detail.isFinishing());
        TextView shown = (TextView) detail.findViewById(R.id.tv_notice_title);
        runUntil(() -> title.equals(shown.getText().toString()));
    }

    static String msgIdOf(NoticeDetailActivity detail) {
        // The "message" extra holds the notice as JSON, and its msg_id is read from the parsed
        // NoticeBean.
        return com.prirarix.whistle.common.utils.WhistleUtils.gson.fromJson(
                detail.getIntent().getStringExtra("message"), com.prirarix.whistle.common.entity.NoticeBean.class).getMsg_id();
    }
}
