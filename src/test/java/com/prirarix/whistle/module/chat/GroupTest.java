/*
 * Signs in as 张三 (1001) and exercises group screens: the path from the contacts tab to group
 * 20001's detail and member list, the member picker that typing @ opens in a group chat, the
 * detail button of the chat for group 20999, and the member list closing when the group is
 * destroyed. Screens started by WhistleUtils helpers are launched from a plain host Activity. The
 * intent each screen starts is taken with nextStarted and built into the next activity.
 */
package com.prirarix.whistle.module.chat;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.chat.ChatTestSupport.LI;
import static com.prirarix.whistle.module.chat.ChatTestSupport.clickRow;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.chat.view.ChatActivity;
import com.prirarix.whistle.module.chat.view.PickAtUserActivity;
import com.prirarix.whistle.module.chat.view.UserGroupDetailActivity;
import com.prirarix.whistle.module.chat.view.UserGroupMemberListActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Group detail and members, and the @-mention picker of a group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Test
    public void groupRowOfTheContactsTabOpensItsDetailAndMembers() throws Exception {
        signIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(MainActivity.TAB_CONTACTS).performClick();
        // The group row appears only once the contacts have loaded, so the test polls for it
        // before clicking.
        runUntil(() -> withText(main.contentView, "计算机学院2020级") != null);
        clickRow(main.contentView, "计算机学院2020级");

        UserGroupDetailActivity detail = Robolectric.buildActivity(UserGroupDetailActivity.class, nextStarted(main)).setup().get();
        View page = detail.getWindow().getDecorView();
        // Asserted without waiting, so the group name must already be set during setup.
        assertEquals("计算机学院2020级", ((TextView) detail.findViewById(R.id.tv_chat_group_name)).getText().toString());
        // Members arrive later than the name and are polled for.
        runUntil(() -> texts(page).contains("李老师") && texts(page).contains("张三"));
        // Only checks that some announcement text is shown, not which one.
        assertTrue(((TextView) detail.findViewById(R.id.announce_text)).getText().length() > 0);

        detail.findViewById(R.id.footer_user_group_detail_ll_all_member).performClick();
        Intent members = nextStarted(detail);
        // Checks the target class before building the member list, so a wrong intent fails with a
        // clear message.
        assertEquals(UserGroupMemberListActivity.class.getName(), members.getComponent().getClassName());
        UserGroupMemberListActivity list = Robolectric.buildActivity(UserGroupMemberListActivity.class, members).setup().get();
        runUntil(() -> texts(list.getWindow().getDecorView()).contains("李老师"));
        // Checked once 李老师 is shown, without a further wait.
        assertTrue(texts(list.getWindow().getDecorView()).contains("张三"));
    }

    @Test
    public void typingAtInAGroupChatPicksAMember() throws Exception {
        signIn("1001");
        // A plain Activity only serves as the context that startGroupChat launches from.
        Activity group = Robolectric.buildActivity(Activity.class).setup().get();
        WhistleUtils.startGroupChat(group, "20001");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(group)).setup().get();
        EaseChatFragment fragment = (EaseChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Appending "@" to the input is what should start the member picker; the next started
        // intent of the chat is taken as the picker's.
        fragment.inputMenu.getPrimaryMenu().getEditText().getText().append("@");

        Intent pickIntent = nextStarted(chat);
        PickAtUserActivity pick = Robolectric.buildActivity(PickAtUserActivity.class, pickIntent).setup().get();
        View page = pick.getWindow().getDecorView();
        runUntil(() -> withText(page, "李老师") != null);
        clickRow(page, "李老师");
        // Picking a member must finish the picker at once, with no wait.
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The result carries the member's full IM id, as in LI.
        assertEquals(LI, shadowOf(pick).getResultIntent().getStringExtra("userJid"));

        // Hands the picker's result intent back to the chat, since separately built activities are
        // not linked.
        shadowOf(chat).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The chosen member's id must be inserted right after the typed @.
        assertTrue(fragment.getInputText().startsWith("@" + LI));
    }

    @Test
    public void groupDetailOfAGroupChatNotCachedLocallyStillOpens() throws Exception {
        signIn("1001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WhistleUtils.startGroupChat(host, "20999");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(host)).setup().get();
        // The detail entry is found by its resource text in the chat's window.
        withText(chat.getWindow().getDecorView(), chat.getString(R.string.chat_group_detail)).performClick();
        Intent detail = nextStarted(chat);
        assertEquals(UserGroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail must be opened for the same group id that the chat was started with.
        assertEquals("20999", detail.getStringExtra("groupId"));
    }

    @Test
    public void memberListOpenedOfflineClosesWhenTheGroupIsDestroyed() throws Exception {
        signIn("1001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Removing the active network makes the member list open as though offline.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserGroupMemberListActivity list = Robolectric.buildActivity(UserGroupMemberListActivity.class,
                new Intent(host, UserGroupMemberListActivity.class).putExtra("groupId", "20001")).setup().get();
        // The broadcast names group 20001, the same group the list was opened for.
        Bundle destroyed = new Bundle();
        destroyed.putString("groupId", "20001");
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_emgroup_destroy", destroyed);
        // The list must finish in response to the broadcast, even though it was opened offline.
        runUntil(list::isFinishing);
    }
}
