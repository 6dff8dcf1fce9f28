package com.prirarix.whistle.module.notice;

import static com.prirarix.whistle.AppTestSupport.runUntil;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Notice tests' shared steps: signing in as a seeded user, sending as another, pulling to refresh. */
final class NoticeTestSupport {
    static final String STUDENT = "{\"user_id\":\"1001\",\"student_number\":\"20200001\",\"name\":\"张三\","
            + "\"jid\":\"1001_demo.edu.example\",\"skey\":\"k\"}";
    static final String TEACHER = "{\"user_id\":\"1002\",\"student_number\":\"T1001\",\"name\":\"李老师\","
            + "\"jid\":\"1002_demo.edu.example\",\"skey\":\"k\"}";

    private NoticeTestSupport() {
    }

    /** Signs the app in as the given user of 示范大学. */
    static WhistleApplication signIn(String user) {
        WhistleApplication app = WhistleApplication.getInstance();
        app.initServices();
        app.setCloudConfig(WhistleUtils.gson.fromJson("{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
                + "\"api_server\":\"https://api.demo.edu.example\"}", CloudConfig.class));
        app.setUser(WhistleUtils.gson.fromJson(user, UserBean.class));
        return app;
    }

    /** The teacher (user 1002) sends a notice to the given receivers from another device; returns the title. */
    static String teacherSends(String title, String receivers) throws Exception {
        String content = "{\"message\":[\"" + title + "的内容\"],\"signature\":\"李老师\"}";
        FormBody form = new FormBody.Builder().add("aid", "1002").add("domain", "demo.edu.example")
                .add("title", URLEncoder.encode(title, "UTF-8")).add("msg_content", URLEncoder.encode(content, "UTF-8"))
                .add("recv_auth_user_list", receivers).add("isSendFlag", "1").add("is_receipt", "0")
                .add("is_authoritative", "0").build();
        Request request = new Request.Builder().post(form)
                .url(System.getProperty("whistle.server") + "/whistlenew/index.php?m=authority&a=sendAuthMsgInfo").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.body().string().contains("\"status\":0")) {
                throw new AssertionError("the backend did not take the notice");
            }
        }
        return title;
    }

    /** Opens the notices tab of the main screen and returns the page's child fragment of the given type. */
    static <T extends Fragment> T noticesTab(MainActivity main, Class<T> type) {
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(MainActivity.TAB_NOTICES).performClick();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof MainActivity.NoticesPage) {
                for (Fragment list : page.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(list)) {
                        return type.cast(list);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Pulls the list under the given refresh layout down, as the user does, and waits until it is done. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        runUntil(() -> !layout.isRefreshing());
    }
}
