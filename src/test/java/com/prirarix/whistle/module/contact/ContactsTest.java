/*
 * Covers the contacts screens as 张三. The first test opens the contacts tab of MainActivity and
 * checks the groups and organizations. It then opens 计算机学院 and reaches 李老师's card.
 * forwardToTheGroup opens ContactsActivity with forwarding extras and picks group 计算机学院2020级,
 * which brings up a confirm dialog. One test sends from that dialog and checks the result by
 * signing IM in as 李老师 and reading group 20001's conversation. The other forwards an image whose
 * file has been deleted and expects no Rx errors and no conversation.
 */
package com.prirarix.whistle.module.contact;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.chat.ChatTestSupport.LI;
import static com.prirarix.whistle.module.chat.ChatTestSupport.clickRow;
import static com.prirarix.whistle.module.chat.ChatTestSupport.imSignIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

/** The contacts tab (groups, own orgs, the org tree) and forwarding a message to a group. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void contactsTabShowsGroupsAndOrgsAndOpensAUsersCard() throws Exception {
        signIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(MainActivity.TAB_CONTACTS).performClick();
        View page = main.contentView;
        // Both the group and the school are polled for, since the two lists load separately.
        runUntil(() -> texts(page).contains("计算机学院2020级") && texts(page).contains("示范大学"));
        // The department name is checked without waiting, once the school is shown.
        assertTrue(texts(page).contains("计算机学院"));

        // Clicking the department expands it in place; 李老师 is then awaited on the same page.
        clickRow(page, "计算机学院");
        runUntil(() -> withText(page, "李老师") != null);
        clickRow(page, "李老师");
        Intent detail = nextStarted(main);
        assertEquals(UserDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The card intent must carry the full UserBean of user 1002 under the extra user.
        assertEquals("1002", ((UserBean) detail.getSerializableExtra("user")).getUser_id());
    }

    /** Forwards the message as a chat's menu does: the contacts open for it and the group 计算机学院2020级 is picked. */
    private static ContactsActivity forwardToTheGroup(WhistleApplication app, EMMessage message) {
        Intent forward = new Intent(app, ContactsActivity.class).putExtra("start_for", 3)
                .putExtra("is_for_reply", true).putExtra("im_message", message);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, forward).setup().get();
        // Rows are looked up inside the activity's fragment container.
        View page = contacts.findViewById(R.id.fragment_container);
        runUntil(() -> withText(page, "计算机学院2020级") != null);
        // Picking the group opens the confirm dialog that callers reach with
        // ShadowDialog.getLatestDialog.
        clickRow(page, "计算机学院2020级");
        return contacts;
    }

    @Test
    public void messageForwardedFromAChatReachesTheGroup() throws Exception {
        WhistleApplication app = signIn("1001");
        // A text message addressed to 李老师, which is forwarded without ever having been sent.
        EMMessage message = EMMessage.createTxtSendMessage("周五下午的实验课改到周六上午", LI);
        ContactsActivity contacts = forwardToTheGroup(app, message);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm dialog must preview the text of the forwarded message.
        assertTrue(texts(confirm).contains("周五下午的实验课改到周六上午"));
        confirm.findViewById(R.id.send).performClick();
        // Confirming must finish the contacts screen at once.
        assertTrue(contacts.isFinishing());

        // Switches the IM client to 李老师, a member of the group, to check that the message arrived.
        imSignIn(LI, "im1002pw");
        runUntil(() -> {
            // Conversations are reloaded on each poll so that a message arriving after the first
            // check is seen.
            EMClient.getInstance().chatManager().loadAllConversations();
            return EMClient.getInstance().chatManager().getConversation("20001") != null;
        });
        // The forwarded message must be the group conversation's last one.
        EMMessage received = EMClient.getInstance().chatManager().getConversation("20001").getLastMessage();
        assertEquals("周五下午的实验课改到周六上午", ((EMTextMessageBody) received.getBody()).getMessage());
    }

    @Test
    public void anImageWhoseFileIsGoneIsNotForwarded() throws Exception {
        WhistleApplication app = signIn("1001");
        File image = new File(app.getCacheDir(), "gone.jpg");
        // Creates an empty file so the image message can be built with a path that exists.
        new FileOutputStream(image).close();
        EMMessage message = EMMessage.createImageSendMessage(image.getPath(), false, LI);
        // Deleting the file after building the message gives a message whose image is missing when
        // it is forwarded.
        image.delete();
        forwardToTheGroup(app, message);
        // Reads the notice from the view of a MessageToast created with "-"; the wait below ends
        // once this text is no longer "-".
        TextView notice = (TextView) MessageToast.createWithText("-", Toast.LENGTH_SHORT).getView()
                .findViewById(com.prirarix.baselib.R.id.text);
        List<Throwable> unhandled = new CopyOnWriteArrayList<>();
        // Errors that RxJava cannot deliver are collected here instead of being thrown.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.send).performClick();
            // Waits until a notice has been shown or an error has been collected, whichever comes
            // first.
            runUntil(() -> !"-".contentEquals(notice.getText()) || !unhandled.isEmpty());
        } finally {
            // Reset in finally so the collecting handler does not carry over into other tests.
            RxJavaPlugins.reset();
        }
        // Comparing with "[]" makes a failure print the collected errors.
        assertEquals("[]", unhandled.toString());
        // No conversation with group 20001 may exist, so nothing was sent.
        assertNull(EMClient.getInstance().chatManager().getConversation("20001"));
    }
}
