/*
 * Tests the service robot chat with "admin". openRobot runs before each test: it signs in as 张三,
 * opens the chat through openServiceChat from a host Activity, and waits for the greeting. The
 * chat and its message area are kept in fields for the tests. These check the answer to a guide
 * question, the toast for an unknown related question posted on the event bus, and a pushed answer
 * whose relation_info is the text "null".
 */
package com.prirarix.whistle.module.chat;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.withText;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.prirarix.baselib.util.EventBusUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.SpanActionBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.chat.view.ChatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The AI service robot, opened from the home page's 智能客服. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatTest {
    /**
     * The chat activity opened in openRobot for the current test.
     */
    private ChatActivity chat;
    /**
     * The message area of the chat; the tests read texts from it to find replies.
     */
    private View list;

    @Before
    public void openRobot() throws Exception {
        signIn("1001");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WhistleUtils.openServiceChat(home, "admin", "智能客服", "boy", true);
        chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(home)).setup().get();
        list = chat.findViewById(R.id.fragment_container);
        // Only the greeting's opening words are matched, so the rest of it may vary.
        runUntil(() -> texts(list).stream().anyMatch(t -> t.startsWith("您好，我是智能客服")));
    }

    @Test
    public void guideQuestionGetsTheRobotsAnswer() {
        // The guide button opens a dialog, which is then taken as the latest one shown.
        chat.findViewById(R.id.btn_guide).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        View decor = guide.getWindow().getDecorView();
        // Questions load into the dialog asynchronously, so the test waits for the row before
        // clicking it.
        runUntil(() -> withText(decor, "忘记密码怎么办？") != null);
        withText(decor, "忘记密码怎么办？").performClick();
        runUntil(() -> texts(list).contains("在登录页点“忘记密码”，按提示用绑定的手机号验证后即可设置新密码。"));
    }

    @Test
    public void aQuestionNoLongerKnownShowsTheServersMessage() {
        // Builds the event that tapping a related question would post, with action type 2 and a
        // question id of 999.
        SpanActionBean related = new SpanActionBean();
        related.setActionType(2);
        related.setQuestionId("999");
        related.setText("旧的问题");
        EventBusUtils.getDefault().post(related);
        // The toast must carry the server's message for that question id.
        runUntil(() -> "该问题已失效，请换个问法".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAnswerWhoseRelationIsJsonNullStillShows() throws Exception {
        // A text message from admin to 张三, shaped as the server's send endpoint takes it, whose
        // attributes hold relation_info as the string "null" rather than as an object.
        JSONObject answer = new JSONObject().put("msg_id", "robot_" + System.nanoTime()).put("from", "admin")
                .put("to", ChatTestSupport.ZHANG).put("time", System.currentTimeMillis()).put("type", "TXT")
                .put("chat_type", "Chat").put("direct", "SEND").put("status", "SUCCESS").put("text", "请到教务处办理")
                .put("attributes", new JSONObject().put("relation_info", "null"));
        // Posts the message to the backend named by the whistle.server system property; close()
        // releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("whistle.server") + "/im/send")
                .post(new FormBody.Builder().add("message", answer.toString()).build()).build()).execute().close();
        // The message text must still appear in the chat in spite of that relation value.
        runUntil(() -> texts(list).contains("请到教务处办理"));
    }
}
