/*
 * Tests app search and the app detail page in Robolectric; each test starts from a fresh install
 * with a student signed in. detail builds AppDetailActivity with the extras the "my apps" list
 * passes, and titleRight picks the last view in the title bar, which the subscribe test uses as
 * the follow toggle. Outcomes are checked both on screen and against the backend through
 * HomeTestSupport.ask. Any backend state a test changes is put back in a finally block. One test
 * swaps the app/detail handler for one that blocks until the screen has been destroyed.
 */
package com.prirarix.whistle.module.appcenter;

import static com.prirarix.whistle.AppTestSupport.backend;
import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.handleAllAnswers;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.withText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.prirarix.backend.BackendServer;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.appcenter.view.AppDetailActivity;
import com.prirarix.whistle.module.appcenter.view.SearchAppActivity;
import com.prirarix.whistle.module.mainpage.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

/** Finding apps by name, and an app's detail page (subscribe; a disabled app). */
@RunWith(RobolectricTestRunner.class)
public class AppSearchDetailTest {

    @Before
    public void signIn() throws Exception {
        freshInstall();
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
    }

    /** The detail screen as the "my apps" list's "查看详情" starts it. */
    private static AppDetailActivity detail(String appId, String name) {
        Intent intent = new Intent().putExtra("app_id", appId).putExtra("app_name", name).putExtra("app_is_new", false);
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    /** The view at the right of a screen's title bar. */
    private static View titleRight(Activity screen) {
        // The path is fixed: the content frame's first child is the screen root, and the root's
        // first child is the title bar. Moving the bar elsewhere in the layout breaks this.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    @Test
    public void typingANameFindsTheApps() {
        SearchAppActivity search = Robolectric.buildActivity(SearchAppActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.item_search_et)).setText("图书");
        ListView results = (ListView) search.findViewById(R.id.fm_search_lv_result);
        // Results arrive only after the typed text is sent to the backend, so the test waits for
        // them.
        runUntil(() -> texts(results).contains("图书馆"));
        assertTrue(texts(results).contains("简介: 馆藏查询与座位预约"));
        // 成绩查询 does not contain 图书, so its absence shows the list is filtered by the typed name.
        assertFalse(texts(results).contains("成绩查询"));
    }

    @Test
    public void detailShowsTheAppAndSubscribes() throws Exception {
        AppDetailActivity detail = detail("201", "成绩查询");
        View page = detail.findViewById(R.id.fragment_container);
        runUntil(() -> texts(page).contains("查询各学期课程成绩"));
        assertTrue(texts(page).contains("成绩查询"));

        View subscribe = titleRight(detail);
        assertFalse(subscribe.isSelected());
        subscribe.performClick();
        runUntil(subscribe::isSelected);
        // The backend is asked directly, so the test proves the toggle was saved and not only
        // drawn: is_follow is 1 after the first tap and 0 after the second.
        assertTrue(HomeTestSupport.ask("1001", "m=app&a=detail&app_id=201").contains("\"is_follow\":1"));
        subscribe.performClick();
        runUntil(() -> !subscribe.isSelected());
        assertTrue(HomeTestSupport.ask("1001", "m=app&a=detail&app_id=201").contains("\"is_follow\":0"));
    }

    @Test
    public void aRestoredRecommendationIsTakenOffByTheNextTap() throws Exception {
        // Cancelling the recommendation first puts app 204 in the restored state under test; the
        // finally block reverses it with reCancelRecommendApp whatever the outcome.
        HomeTestSupport.ask("1001", "m=app&a=cancelRecommendApp&app_id=204");
        try {
            View page = detail("204", "报修").findViewById(R.id.fragment_container);
            runUntil(() -> texts(page).contains("宿舍与教室设施报修"));
            View collect = page.findViewById(R.id.app_add_icon);
            collect.performClick();
            runUntil(collect::isSelected);
            collect.performClick();
            runUntil(() -> !collect.isSelected());
            // Collecting and then removing the app again must leave its recommendation cancelled
            // on the backend.
            assertTrue(HomeTestSupport.ask("1001", "m=app&a=detail&app_id=204").contains("\"is_cancel_recommend\":true"));
        } finally {
            HomeTestSupport.ask("1001", "m=app&a=reCancelRecommendApp&app_id=204");
        }
    }

    @Test
    public void leavingBeforeTheDetailArrivesIsQuiet() throws Exception {
        BackendServer backend = backend();
        // The original handler is kept so the wrapper can delegate to it and the finally block can
        // put it back.
        BackendServer.Api answer = backend.apis.get("app/detail");
        CountDownLatch left = new CountDownLatch(1);
        // The handler blocks on the latch, so no detail answer can arrive until the activity has
        // been destroyed.
        backend.apis.put("app/detail", call -> {
            left.await();
            return answer.handle(call);
        });
        try {
            Intent intent = new Intent().putExtra("app_id", "201").putExtra("app_name", "成绩查询");
            Robolectric.buildActivity(AppDetailActivity.class, intent).setup().pause().stop().destroy();
            // Releasing the latch before handleAllAnswers lets the late answer reach a destroyed
            // screen. The test passes only if handling it throws nothing.
            left.countDown();
            handleAllAnswers();
        } finally {
            // The handler must be restored because the backend is shared by later tests.
            backend.apis.put("app/detail", answer);
        }
    }

    @Test
    public void disabledAppAsksToLeave() {
        AppDetailActivity detail = detail("207", "旧版选课");
        // The dialog appears only after the detail answer marks app 207 as unusable, so the test
        // waits for it to show.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = withText(dialog.getWindow().getDecorView(), "该应用已停用或您暂无使用权限");
        assertTrue(message != null);
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertTrue(detail.isFinishing());
    }
}
