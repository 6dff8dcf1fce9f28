/*
 * Tests one-to-one chat between user 1001 and user 1002 through the app's screens and the
 * Hyphenate EMClient. Messages from the other side are injected by posting JSON to the server's
 * /im/send path through liSends and post. Sending is verified by signing the same EMClient in as
 * the other account and reading its conversation. Each test signs in user 1001, opens ChatActivity
 * from an intent that another screen started, and inspects the EaseChatFragment's views. rows
 * finds every EaseChatRow there so bubble types can be checked, and long-press menus are read from
 * the application's latest popup window.
 */
package com.prirarix.whistle.module.chat;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.chat.ChatTestSupport.LI;
import static com.prirarix.whistle.module.chat.ChatTestSupport.ZHANG;
import static com.prirarix.whistle.module.chat.ChatTestSupport.imSignIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.chatrow.ChatRowText;
import com.prirarix.whistle.common.widget.chatrow.FileMessageBubble;
import com.prirarix.whistle.common.widget.chatrow.ImageMessageBubble;
import com.prirarix.whistle.module.chat.view.ChatActivity;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A one-to-one chat opened from a user's card. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The chat UI is the EaseChatFragment placed in R.id.fragment_container; the tests reach its
     * input menu and its view through this.
     */
    private static EaseChatFragment fragment(ChatActivity chat) {
        return (EaseChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void textSentFromAUsersCardReachesThatUser() throws Exception {
        WhistleApplication app = signIn("1001");
        // Only the user id is filled in, and the card loads the rest, which is why the name is
        // waited for below.
        UserBean teacher = WhistleUtils.gson.fromJson("{\"user_id\":\"1002\"}", UserBean.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WhistleUtils.openUserDetail(host, teacher, 0);
        UserDetailInfoActivity detail = Robolectric.buildActivity(UserDetailInfoActivity.class, nextStarted(host)).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.card_personal_name);
        // The profile loads asynchronously; the name showing means the load finished before the
        // card's button is pressed.
        runUntil(() -> "李老师".contentEquals(name.getText()));
        // This button on the card starts the chat, as the intent built into ChatActivity on the
        // next line shows.
        detail.findViewById(R.id.card_personal_edit).performClick();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(detail)).setup().get();
        assertEquals("李老师", ((TextView) chat.findViewById(R.id.tv_title_name)).getText().toString());
        EaseChatFragment fragment = fragment(chat);
        fragment.inputMenu.getPrimaryMenu().getEditText().setText("李老师，明天的班会几点开？");
        withText(fragment.inputMenu, "发送").performClick();
        // The text appears in the list first and its status turns SUCCESS later. Waiting for both
        // means the other account signs in only after the send has finished.
        runUntil(() -> texts(fragment.getView()).contains("李老师，明天的班会几点开？"));
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(LI).getLastMessage();
        runUntil(() -> sent.status() == EMMessage.Status.SUCCESS);

        // Switching the same EMClient to the receiving account and reloading its conversations
        // shows the message reached the other user, not just the local store.
        imSignIn(LI, "im1002pw");
        EMClient.getInstance().chatManager().loadAllConversations();
        runUntil(() -> EMClient.getInstance().chatManager().getConversation(ZHANG) != null);
        EMConversation received = EMClient.getInstance().chatManager().getConversation(ZHANG);
        assertEquals("李老师，明天的班会几点开？", ((EMTextMessageBody) received.getLastMessage().getBody()).getMessage());
    }

    /** Opens the chat with 李老师 as WhistleUtils.startChat does from his card. */
    private static ChatActivity openChatWithLi() {
        // A bare Activity is enough as the starting screen; only the intent it starts is used.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WhistleUtils.startChat(host, LI, "李老师", "2");
        return Robolectric.buildActivity(ChatActivity.class, nextStarted(host)).setup().get();
    }

    /** 李老师's device sends a message to 张三 through the IM server stand-in. */
    private static void liSends(String type, String text, String remoteUrl, JSONObject attributes) throws Exception {
        // nanoTime gives each call a distinct msg_id. from, to, direct and status describe a
        // message already sent by the other side, and attributes carries extra fields such as file
        // details.
        JSONObject message = new JSONObject().put("msg_id", "li_" + System.nanoTime()).put("from", LI).put("to", ZHANG)
                .put("time", System.currentTimeMillis()).put("type", type).put("chat_type", "Chat")
                .put("direct", "SEND").put("status", "SUCCESS").put("text", text).put("remote_url", remoteUrl)
                .put("attributes", attributes);
        // The whole message goes as one JSON string in the form field message.
        post("/im/send", new FormBody.Builder().add("message", message.toString()).build());
    }

    private static String post(String path, RequestBody body) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("whistle.server") + path)
                .post(body).build()).execute()) {
            // Returns the body as text; try-with-resources closes the response afterwards.
            return response.body().string();
        }
    }

    private static List<EaseChatRow> rows(View view) {
        List<EaseChatRow> rows = new ArrayList<>();
        // Depth-first: a row is added before anything nested inside it. Views that are not groups
        // end the loop at once, because the instanceof check sits in the loop condition.
        if (view instanceof EaseChatRow) {
            rows.add((EaseChatRow) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        return rows;
    }

    private static boolean hasRow(View view, Class<?> type) {
        // Any row that is an instance of the class counts, so subclasses of the given bubble type
        // match too.
        return rows(view).stream().anyMatch(type::isInstance);
    }

    @Test
    public void textFileAndImageFromTheOtherUserShowWhileTheChatIsOpen() throws Exception {
        signIn("1001");
        ChatActivity chat = openChatWithLi();
        View list = fragment(chat).getView();
        liSends("TXT", "请把作业发我一下", null, new JSONObject());
        // A TXT message whose attributes carry msg_type 1 and file details; the assertions below
        // expect it to show as a FileMessageBubble with its file name.
        liSends("TXT", "[文件]实验报告.pdf", null, new JSONObject().put("msg_type", 1).put("file_name", "实验报告.pdf")
                .put("file_path", "/files/none").put("file_size", 2048L));
        // A three-byte file is uploaded so the image message has a remote_url that can really be
        // requested. The returned uri is a path, which is joined to the server address.
        String uploaded = new JSONObject(post("/upload", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "photo.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build())).getString("uri");
        liSends("IMAGE", null, System.getProperty("whistle.server") + uploaded, new JSONObject());

        // The image is sent last, so the wait is for its row; the text and file checks that follow
        // expect their earlier rows to be present already.
        runUntil(() -> hasRow(list, ImageMessageBubble.class));
        assertTrue(texts(list).contains("请把作业发我一下"));
        assertTrue(hasRow(list, ChatRowText.class));
        assertTrue(texts(list).contains("实验报告.pdf"));
        assertTrue(hasRow(list, FileMessageBubble.class));
    }

    @Test
    public void aDownloadedFileIsSharedThroughTheAppsFileProvider() throws Exception {
        WhistleApplication app = signIn("1001");
        ChatActivity chat = openChatWithLi();
        View list = fragment(chat).getView();
        // The file already sits under external storage, so sharing needs no download;
        // file_local_path points at it and file_size matches its 3 bytes.
        File file = new File(Environment.getExternalStorageDirectory(), "whistle/download/实验报告.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        liSends("TXT", "[文件]实验报告.pdf", null, new JSONObject().put("msg_type", 1).put("file_name", "实验报告.pdf")
                .put("file_path", "/files/none").put("file_size", 3L).put("file_local_path", file.getPath()));
        runUntil(() -> hasRow(list, FileMessageBubble.class));
        // The long press goes to the row's R.id.bubble, the view that opens the message menu.
        rows(list).stream().filter(FileMessageBubble.class::isInstance).findFirst().get().findViewById(R.id.bubble).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_item_share).performClick();
        // The started intent is a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent send = nextStarted(chat).getParcelableExtra(Intent.EXTRA_INTENT);
        // The assertion requires a content Uri, as a FileProvider gives, not a file path Uri.
        assertEquals(ContentResolver.SCHEME_CONTENT, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void longPressDeleteRemovesTheMessage() throws Exception {
        WhistleApplication app = signIn("1001");
        ChatActivity chat = openChatWithLi();
        View list = fragment(chat).getView();
        liSends("TXT", "这条消息请删除", null, new JSONObject());
        runUntil(() -> withText(list, "这条消息请删除") != null);

        withText(list, "这条消息请删除").performLongClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // The menu must also offer copy before delete is pressed.
        assertTrue(texts(menu).contains(chat.getString(R.string.chat_copy)));
        menu.findViewById(R.id.popup_delete).performClick();
        runUntil(() -> withText(list, "这条消息请删除") == null);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(LI);
        // The conversation may be gone altogether or left empty; either way the message has been
        // deleted from the local store, not only from the list.
        assertTrue(conversation == null || conversation.getAllMessages().isEmpty());
    }
}
