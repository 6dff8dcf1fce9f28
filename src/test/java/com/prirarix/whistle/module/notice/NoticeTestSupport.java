package com.prirarix.whistle.module.notice;

import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.notice.view.MyReceivedNoticeFragment;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Notice tests' shared steps: signing in as a seeded user, sending as another, pulling to refresh. */
public final class NoticeTestSupport {
    public static final String STUDENT = "{\"user_id\":\"1001\",\"student_number\":\"20200001\",\"name\":\"张三\","
            + "\"jid\":\"1001_demo.edu.example\",\"skey\":\"k\"}";
    public static final String TEACHER = "{\"user_id\":\"1002\",\"student_number\":\"T1001\",\"name\":\"李老师\","
            + "\"jid\":\"1002_demo.edu.example\",\"skey\":\"k\"}";

    private NoticeTestSupport() {
    }

    /** Signs the app in as the given user of 示范大学. */
    public static WhistleApplication signIn(String user) {
        WhistleApplication app = WhistleApplication.getInstance();
        app.initServices();
        app.setCloudConfig(WhistleUtils.gson.fromJson("{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
                + "\"api_server\":\"https://api.demo.edu.example\"}", CloudConfig.class));
        app.setUser(WhistleUtils.gson.fromJson(user, UserBean.class));
        return app;
    }

    /** The teacher (user 1002) sends a notice to the given receivers from another device; returns the title. */
    public static String teacherSends(String title, String receivers) throws Exception {
        return teacherSends(title, receivers, null);
    }

    /** The msg_id of the notice that teacherSends sent last. */
    public static String lastMsgId;

    /** As above, asking for a receipt with the given receipt_opt_json when it is not null. */
    public static String teacherSends(String title, String receivers, String receipt) throws Exception {
        return sends("1002", title, receivers, receipt);
    }

    /** As above, from the given user of 示范大学. */
    public static String sends(String senderId, String title, String receivers, String receipt) throws Exception {
        String content = "{\"message\":[\"" + title + "的内容\"],\"signature\":\"李老师\"}";
        FormBody form = new FormBody.Builder().add("aid", senderId).add("domain", "demo.edu.example")
                .add("title", URLEncoder.encode(title, "UTF-8")).add("msg_content", URLEncoder.encode(content, "UTF-8"))
                .add("recv_auth_user_list", receivers).add("isSendFlag", "1").add("is_receipt", receipt == null ? "0" : "2")
                .add("receipt_opt_json", URLEncoder.encode(receipt == null ? "" : receipt, "UTF-8"))
                .add("is_authoritative", "0").build();
        Request request = new Request.Builder().post(form)
                .url(System.getProperty("whistle.server") + "/whistlenew/index.php?m=authority&a=sendAuthMsgInfo").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            if (!body.contains("\"status\":0")) {
                throw new AssertionError("the backend did not take the notice");
            }
            lastMsgId = body.replaceAll(".*\"msg_id\":\"(\\d+)\".*", "$1");
        }
        return title;
    }

    /** The text of the app's last toast (its toasts carry their own view). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.prirarix.baselib.R.id.text)).getText().toString();
    }

    /** What the backend answers to a GET of the query as the given user. */
    public static String askAs(String userId, String query) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("whistle.server")
                + "/whistlenew/index.php?" + query + "&aid=" + userId + "&domain=demo.edu.example").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Opens the notices tab of the main screen and returns the page's child fragment of the given type. */
    public static <T extends Fragment> T noticesTab(MainActivity main, Class<T> type) {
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
    public static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        runUntil(() -> !layout.isRefreshing());
    }

    public static ListView list(MyReceivedNoticeFragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.notice_list_history);
    }

    /**
     * The row of the list that carries the title, or null; drawn by the list's adapter, so that
     * rows scrolled out of view count too.
     */
    public static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) {
                return row;
            }
        }
        return null;
    }

    /** Opens the received notices of a freshly started main screen and pulls them from the server. */
    public static ListView pulledNotices() throws Exception {
        return pulledNotices(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Opens the received notices on the main screen and pulls them from the server. */
    public static ListView pulledNotices(MainActivity main) throws Exception {
        MyReceivedNoticeFragment received = noticesTab(main, MyReceivedNoticeFragment.class);
        ListView list = list(received);
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        return list;
    }

    /** The view under the given one that shows the text (or hint). */
    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && texts(view).contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
