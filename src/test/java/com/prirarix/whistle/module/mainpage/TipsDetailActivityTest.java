/*
 * Scrolls the home list until the tips banner shows its tip, taps it, and checks that the started
 * intent targets TipsDetailActivity. It then builds that activity from the intent and waits for
 * the content to load. The banner shows the category and the content joined by a full-width colon,
 * and the detail shows them in separate views.
 */
package com.prirarix.whistle.module.mainpage;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.mainpage.view.TipsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tip of the home page's tips banner opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class TipsDetailActivityTest {

    @Test
    public void tipOpensItsDetail() throws Exception {
        freshInstall();
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.lv_main);
        runUntil(() -> {
            // Scrolling inside the poll lays out position 2 again on each retry, until the loaded
            // banner row exists.
            HomeTestSupport.scrollTo(list, 2);
            return texts(list).contains("小贴士：长按首页卡片右上角可隐藏卡片");
        });
        // The search is confined to the banner view, so the tap lands on the banner's text and not
        // on another row.
        HomeTestSupport.withText(list.findViewById(R.id.v_tips_banner), "小贴士：长按首页卡片右上角可隐藏卡片").performClick();
        Intent intent = nextStarted(main);
        assertEquals(TipsDetailActivity.class.getName(), intent.getComponent().getClassName());

        TipsDetailActivity detail = Robolectric.buildActivity(TipsDetailActivity.class, intent).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.tv_tips_content);
        // The content loads asynchronously; an empty text means it has not arrived yet.
        runUntil(() -> content.getText().length() > 0);
        assertEquals("长按首页卡片右上角可隐藏卡片", content.getText().toString());
        assertEquals("小贴士", ((TextView) detail.findViewById(R.id.tv_tips_category)).getText().toString());
        // 小贴士详情 is the detail screen's title.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("小贴士详情"));
    }
}
