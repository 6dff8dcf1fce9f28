package com.prirarix.whistle.module.mainpage;

import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.util.SpHelper;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the home and app-centre tests share: a signed-in user of 示范大学, popups, the user's apps on the server. */
public final class HomeTestSupport {
    /** The school's config as the backend stand-in serves it for 示范大学 (the parts these screens read). */
    public static final String SCHOOL = "{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
            + "\"api_server\":\"https://api.demo.edu.example\",\"robot_status\":1,\"comment_status\":1,"
            + "\"tips_status\":1,\"business_status\":1,\"is_scores\":1,\"app_cfg\":{\"module_array\":"
            + "[\"userInfo\",\"contacts\",\"schoolCard\",\"score\",\"about\",\"feedback\",\"setting\"]}}";
    public static final String STUDENT = "{\"user_id\":\"1001\",\"student_number\":\"20200001\",\"name\":\"张三\","
            + "\"jid\":\"1001_demo.edu.example\",\"skey\":\"k\",\"celphone\":\"13800000001\","
            + "\"email\":\"zhangsan@demo.edu.example\"}";

    private HomeTestSupport() {
    }

    /** Signs the app in as the given user of 示范大学. */
    public static WhistleApplication signIn(String user) {
        WhistleApplication app = WhistleApplication.getInstance();
        app.initServices();
        app.setCloudConfig(WhistleUtils.gson.fromJson(SCHOOL, CloudConfig.class));
        app.setUser(WhistleUtils.gson.fromJson(user, UserBean.class));
        // Seen already: the home's guide bubble stays anchored when a test ends, and a frame left
        // over from it can run in the next test's set-up, before that test has an application.
        SpHelper.putBoolean("is_show_guide_main", true);
        return app;
    }

    /** The window shown last over the activity (a popup menu or panel), once it is there. */
    public static View topWindow(Activity activity, int idInside) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        runUntil(() -> !windows.isEmpty() && windows.get(windows.size() - 1).findViewById(idInside) != null);
        return windows.get(windows.size() - 1);
    }

    /** A list row that shows the text, bound by the list's adapter as when it scrolls into view. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (withText(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of every row of a list as the user scrolls through it (each row bound by the list's adapter). */
    public static List<String> rowTexts(ListView list) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            all.addAll(texts(row));
        }
        return all;
    }

    /** The text of the last toast shown (the app's MessageToast), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.prirarix.baselib.R.id.text)).getText().toString();
    }

    /**
     * Drags the row at one adapter position onto the row at another, as the list's drag helper
     * (the first item decoration, an ItemTouchHelper) reports a finger move between them.
     */
    public static void drag(RecyclerView list, int from, int to) throws ReflectiveOperationException {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
    }

    /** Scrolls the list to a position (headers counted) and lays it out again, as a fling would. */
    public static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The visible text view under root that shows the text, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The school's admin sets a user's notice rights on the backend (1 = granted). */
    public static void setRights(String userId, int publish, int relay) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("whistle.server") + "/admin/setUsrAuthority?user_id="
                + userId + "&notice_publish=" + publish + "&notice_relay=" + relay).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.body().string().contains("\"status\":0")) {
                throw new AssertionError("the backend did not take the rights");
            }
        }
    }

    /** Asks the backend stand-in, as the given user from another device, for an m/a call's JSON answer. */
    public static String ask(String userId, String query) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("whistle.server")
                + "/whistlenew/index.php?" + query + "&aid=" + userId + "&domain=demo.edu.example").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
