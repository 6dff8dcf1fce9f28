/*
 * Exercises the home tab's list for the signed-in student. It covers the "my apps" section and
 * adding a recommended app, closing the tips card, the plus menu, and the publish entry that
 * appears once the backend grants rights. Each test starts from freshInstall and a sign-in, then
 * waits until the list's bound rows include 本校业务. After every test, app_id 205 is removed from
 * user 1001's collection on the backend, because that server-side state outlives the app's set-up.
 */
package com.prirarix.whistle.module.mainpage;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.notice.NoticeTestSupport;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The home page, the main screen's first tab. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void openHome() throws Exception {
        freshInstall();
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.lv_main);
        // rowTexts binds every adapter position, so this waits for the loaded data and not only
        // for the rows on screen.
        runUntil(() -> rowTexts(list).contains("本校业务"));
    }

    @After
    public void takeBackTheApp() throws Exception {
        // Runs after every test, even a failed one, as a call by user 1001 to the backend.
        HomeTestSupport.ask("1001", "m=collection&a=remove&app_id=205");
    }

    /** The apps in the "my apps" rows: between their title and the app-centre tile. */
    private List<String> myApps() {
        List<String> rows = rowTexts(list);
        // The slice is exclusive of both titles. If "应用中心" is missing, indexOf gives -1 and
        // subList throws. If "我的应用" is missing, the slice starts at row 0.
        return rows.subList(rows.indexOf("我的应用") + 1, rows.indexOf("应用中心"));
    }

    @Test
    public void showsTheUsersHomeAndAddsARecommendedApp() {
        List<String> rows = rowTexts(list);
        assertTrue(myApps().containsAll(Arrays.asList("成绩查询", "图书馆", "校园地图")));
        assertTrue(rows.containsAll(Arrays.asList("为你推荐", "报修", "请假", "今日课表", "校园卡", "管理卡片")));
        // Precondition: 请假 is recommended but not yet among my apps, so the wait below proves that
        // the add worked.
        assertFalse(myApps().contains("请假"));

        RecyclerView recommends = (RecyclerView) list.findViewById(R.id.rv_recommend_list);
        View leave = null;
        // Only the recycler's laid-out children are searched; if 请假 is not among them, leave stays
        // null and the click throws.
        for (int i = 0; i < recommends.getChildCount(); i++) {
            View item = recommends.getChildAt(i);
            if ("请假".contentEquals(((TextView) item.findViewById(R.id.tv_recommend_app_name)).getText())) {
                leave = item.findViewById(R.id.btn_recommend_app_add);
            }
        }
        leave.performClick();
        // Polled because the add only shows once the list reloads.
        runUntil(() -> myApps().contains("请假"));
    }

    @Test
    public void closesTheTipsAndOpensThePlusMenu() {
        runUntil(() -> {
            // The scroll sits inside the poll, so each retry lays out position 2 again until the
            // tips row exists. texts reads the current child views, unlike rowTexts.
            HomeTestSupport.scrollTo(list, 2);
            return texts(list).contains("小贴士：长按首页卡片右上角可隐藏卡片");
        });
        list.findViewById(R.id.iv_tips_close).performClick();
        // Closing the tips opens a card menu in a new window; topWindow waits until the last
        // window contains the hide item.
        HomeTestSupport.topWindow(main, R.id.tv_card_menu_hide).findViewById(R.id.tv_card_menu_hide).performClick();
        // Once no bound row shows the "×" close mark, the tips card is gone.
        runUntil(() -> !rowTexts(list).contains("×"));

        main.findViewById(R.id.main_title_right_panel).performClick();
        View menu = HomeTestSupport.topWindow(main, R.id.ll_start_qrdecode);
        // The student has no publish right yet, so the send-notice entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.ll_send_notice).getVisibility());
        menu.findViewById(R.id.ll_start_qrdecode).performClick();
        assertEquals(QRDecodeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void pullOffersPublishOnceTheSchoolGrantsIt() throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.vsf_refresh);
        // The first pull runs before the grant, so the later change can only come from the second
        // refresh.
        NoticeTestSupport.pullToRefresh(refresh);
        HomeTestSupport.setRights("1001", 1, 0);
        try {
            NoticeTestSupport.pullToRefresh(refresh);
            // Waits for the app-wide flag that the refresh sets once the server reports the right.
            runUntil(() -> WhistleApplication.getInstance().noticePublishEnabled);
            main.findViewById(R.id.main_title_right_panel).performClick();
            assertEquals(View.VISIBLE, HomeTestSupport.topWindow(main, R.id.ll_send_notice).findViewById(R.id.ll_send_notice).getVisibility());
        } finally {
            // Revoked in finally, so later tests see user 1001 without rights even if this one
            // fails.
            HomeTestSupport.setRights("1001", 0, 0);
        }
    }
}
