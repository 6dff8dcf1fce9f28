package com.prirarix.whistle.module.chat;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.runUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

/** What the chat, contacts and calendar tests share: a user of 示范大学 signed in to the app and to IM. */
public final class ChatTestSupport {
    public static final String ZHANG = "1001_demo.edu.example";
    public static final String LI = "1002_demo.edu.example";

    private ChatTestSupport() {
    }

    /** A fresh install with 张三 (1001) or 李老师 (1002) signed in to the app and to the IM stand-in. */
    public static WhistleApplication signIn(String userId) throws Exception {
        freshInstall();
        WhistleApplication app = WhistleApplication.getInstance();
        app.initServices();
        app.setCloudConfig(WhistleUtils.gson.fromJson("{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
                + "\"api_server\":\"https://api.demo.edu.example\",\"url_main_server\":\"https://www.demo.edu.example\","
                + "\"url_upload\":\"https://upload.demo.edu.example/upload\",\"chat_status\":1,\"robot_status\":1,"
                + "\"schedule_status\":1,\"QRUrl\":\"https://qr.demo.edu.example/card\"}", CloudConfig.class));
        boolean teacher = userId.equals("1002");
        app.setUser(WhistleUtils.gson.fromJson("{\"id\":\"" + userId + "\",\"user_id\":\"" + userId + "\",\"name\":\"" + (teacher ? "李老师" : "张三")
                + "\",\"student_number\":\"" + (teacher ? "T1001" : "20200001") + "\",\"jid\":\"" + userId
                + "_demo.edu.example\",\"skey\":\"k\",\"identity\":\"" + (teacher ? "teacher" : "student") + "\"}", UserBean.class));
        imSignIn(userId + "_demo.edu.example", "im" + userId + "pw");
        return app;
    }

    /** Signs the IM client out and in again as this user and fetches the joined groups, as the app's login does. */
    public static void imSignIn(String jid, String password) throws Exception {
        EMClient.getInstance().logout(true, null);
        EMClient.getInstance().login(jid, password, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        runUntil(() -> jid.equals(EMClient.getInstance().getCurrentUser()));
        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
    }

    /** The first visible view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the row that shows this text: the nearest view from the text up that takes clicks. */
    public static void clickRow(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
