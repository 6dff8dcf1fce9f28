/*
 * Drives the group-announcement screens of group 20001 as 李老师 (user 1002). Each test signs in,
 * builds a screen directly, and moves on by building the next activity from the intent the
 * previous one started, read with nextStarted. Loading is awaited by polling the screen's texts
 * with runUntil rather than asserted at once. readersOfNew adds an announcement through the
 * backend and keeps its id in the static field sent. The @After method deletes that announcement,
 * so every test starts from the group's original list; tests that never call readersOfNew leave
 * sent null, and cleanup then does nothing.
 */
package com.prirarix.whistle.module.chat;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.chat.ChatTestSupport.clickRow;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.withText;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.chat.view.AnnounceDetailActivity;
import com.prirarix.whistle.module.chat.view.AnnounceReadDetailsActivity;
import com.prirarix.whistle.module.chat.view.CreateGroupAnnounceActivity;
import com.prirarix.whistle.module.chat.view.GroupAnnounceListActivity;
import com.prirarix.whistle.module.chat.view.UserGroupDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** A group's announcements, from the group detail of its manager 李老师. */
@RunWith(RobolectricTestRunner.class)
public class GroupAnnounceTest {
    /**
     * Title of an announcement the group already has; openList waits for its row as the sign that
     * the list has loaded, and the detail test opens it.
     */
    private static final String FIRST = "期末考试安排已发布，请同学们查看通知。";
    /** The list puts the read-state icon and a space before each title. */
    private static final String LISTED = "  ";

    /**
     * Opens group 20001's detail straight from its groupId extra; setup() takes the activity
     * through create, start and resume so its views can be looked up.
     */
    private static UserGroupDetailActivity groupDetail(WhistleApplication app) {
        return Robolectric.buildActivity(UserGroupDetailActivity.class,
                new Intent(app, UserGroupDetailActivity.class).putExtra("groupId", "20001")).setup().get();
    }

    private static GroupAnnounceListActivity openList(UserGroupDetailActivity detail) {
        // The announcement panel is clicked only after the detail has loaded, shown by 李老师
        // appearing among its texts.
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("李老师"));
        detail.findViewById(R.id.announce_panel).performClick();
        // The list is built from the intent that the panel click started, which also checks that
        // the click started something.
        GroupAnnounceListActivity list = Robolectric.buildActivity(GroupAnnounceListActivity.class, nextStarted(detail)).setup().get();
        // Rows are matched with the LISTED prefix because each row's text begins with the icon
        // placeholder and a space.
        runUntil(() -> texts(list.getWindow().getDecorView()).contains(LISTED + FIRST));
        return list;
    }

    /** The announcement that readersOfNew sent; it goes after the test, so that the group's list keeps its length. */
    private static String sent;

    /** Who has read a new announcement that 李老师 sends from another device: he has, 张三 not yet. */
    private static ActivityController<AnnounceReadDetailsActivity> readersOfNew(WhistleApplication app) throws Exception {
        // The add call answers with JSON, and the regex reduces it to the value of its "id" field:
        // for {"ok":1,"id":"77"} sent becomes 77. Because the leading .* is greedy, the last "id"
        // in the answer wins. If nothing matches, replaceAll leaves the whole answer in sent.
        sent = ask("1002", "m=announce&a=add&group_id=20001&title=补考安排&content=补考时间另行通知。")
                .replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        // Returns the controller rather than the activity so that readDetailsSurviveARecreate can
        // recreate it.
        return Robolectric.buildActivity(AnnounceReadDetailsActivity.class,
                new Intent(app, AnnounceReadDetailsActivity.class).putExtra("announce_id", sent)).setup();
    }

    /**
     * Runs after every test, including failed ones. Clearing sent keeps a later test that sends
     * nothing from deleting the same announcement again.
     */
    @After
    public void deleteSent() throws Exception {
        if (sent != null) {
            ask("1002", "m=announce&a=delete&announce_id=" + sent);
            sent = null;
        }
    }

    @Test
    public void createdAnnouncementShowsInTheListAndTheGroupDetail() throws Exception {
        WhistleApplication app = signIn("1002");
        UserGroupDetailActivity detail = groupDetail(app);
        GroupAnnounceListActivity list = openList(detail);
        // The add button is found by its visible string, which is read from resources so the match
        // follows the app's text.
        withText(list.getWindow().getDecorView(), list.getString(R.string.core_announce_add)).performClick();
        // The intent is kept because receiveResult below must be given the same intent that the
        // list started.
        Intent createIntent = nextStarted(list);
        CreateGroupAnnounceActivity create = Robolectric.buildActivity(CreateGroupAnnounceActivity.class, createIntent).setup().get();
        // The nanoTime suffix makes the title unique, so the later text matches cannot hit an
        // announcement with the same title from an earlier run.
        String title = "班会改期 " + System.nanoTime();
        ((EditText) create.findViewById(R.id.et_title)).setText(title);
        ((EditText) create.findViewById(R.id.et_content)).setText("本周班会改到周四晚上七点，地点不变。");
        withText(create.getWindow().getDecorView(), create.getString(R.string.core_announce_send)).performClick();
        // Sending completes asynchronously; the result code is read only once the activity is
        // finishing.
        runUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // Activities built separately are not linked, so the test hands RESULT_OK back to the list
        // itself, as the system would.
        shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, null);
        runUntil(() -> texts(list.getWindow().getDecorView()).contains(LISTED + title));
        // The group detail, still alive underneath, must also show the new title in its
        // announcement line.
        runUntil(() -> title.contentEquals(((TextView) detail.findViewById(R.id.announce_text)).getText()));
    }

    @Test
    public void announcementDetailAndWhoHasReadIt() throws Exception {
        WhistleApplication app = signIn("1002");
        GroupAnnounceListActivity list = openList(groupDetail(app));
        View page = list.getWindow().getDecorView();
        // Opens the existing announcement through the nearest clickable ancestor of its row text.
        clickRow(page, LISTED + FIRST);
        AnnounceDetailActivity detail = Robolectric.buildActivity(AnnounceDetailActivity.class, nextStarted(list)).setup().get();
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("考试时间和考场见教务系统，请提前十分钟到场并带好学生证。"));

        // The read-count link on the list is formatted with "1", so this expects exactly one
        // reader of that announcement.
        withText(page, list.getString(R.string.core_people_read_count, "1")).performClick();
        // The reader screen is started by the list, not by the detail, because the link sits on
        // the list page.
        AnnounceReadDetailsActivity readers = Robolectric.buildActivity(AnnounceReadDetailsActivity.class, nextStarted(list)).setup().get();
        runUntil(() -> texts(readers.getWindow().getDecorView()).contains("李老师"));
    }

    @Test
    public void refreshedUnreadListIsEmptyOnceAllHaveRead() throws Exception {
        AnnounceReadDetailsActivity readers = readersOfNew(signIn("1002")).get();
        View page = readers.getWindow().getDecorView();
        // Switches to the unread tab, where 张三 must still appear before he has read the
        // announcement.
        withText(page, readers.getString(R.string.announce_unread_tab)).performClick();
        runUntil(() -> texts(page).contains("张三"));
        // Marks the announcement read as 张三 through the backend, from outside the app.
        ask("1001", "m=announce&a=set&announce_id=" + sent);
        // rightView reloads the screen; without it, the earlier unread list would stay on display.
        readers.rightView.performClick();
        // Waiting for the total to read 0 confirms that the reload finished before the absence of
        // 张三 is checked.
        runUntil(() -> texts(page).contains(readers.getString(R.string.total_count, 0)));
        assertFalse(texts(page).contains("张三"));
        assertTrue(texts(page).contains(readers.getString(R.string.core_announce_all_body_read)));
    }

    @Test
    public void readDetailsSurviveARecreate() throws Exception {
        ActivityController<AnnounceReadDetailsActivity> controller = readersOfNew(signIn("1002"));
        // Waits for the first load so that recreate happens with data already on screen.
        runUntil(() -> texts(controller.get().getWindow().getDecorView()).contains("李老师"));
        // recreate destroys and rebuilds the activity, so controller.get() is called again
        // afterwards to reach the new instance rather than the old one.
        controller.recreate();
        controller.get().rightView.performClick();
        // After the reload on the new instance, both the sender and 张三 must be listed.
        runUntil(() -> texts(controller.get().getWindow().getDecorView()).containsAll(Arrays.asList("李老师", "张三")));
    }
}
