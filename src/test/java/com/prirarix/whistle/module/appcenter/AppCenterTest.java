/*
 * Tests the app centre screen in Robolectric on a fresh install with a student signed in. The test
 * waits for the RecyclerView to show the school's apps and checks their order. It then taps "添加"
 * on the 校车 row and checks the new label, the toast and the backend's collection list. names reads
 * the app_name text of each attached row, and row finds the attached row that contains a given
 * text. The @After step removes app 206 from the backend collection.
 */
package com.prirarix.whistle.module.appcenter;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.appcenter.view.AppCenterActivity;
import com.prirarix.whistle.module.mainpage.HomeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app centre lists the school's opened apps; "添加" collects one into the favourites. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {

    @After
    public void takeBackTheApp() throws Exception {
        // @After runs even when the test fails partway, so a collection made by the click is still
        // taken back before other tests share the backend.
        HomeTestSupport.ask("1001", "m=collection&a=remove&app_id=206");
    }

    @Test
    public void listsByPopularityAndCollects() throws Exception {
        freshInstall();
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
        AppCenterActivity center = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
        RecyclerView list = (RecyclerView) center.findViewById(R.id.app_lv);
        runUntil(() -> texts(list).contains("成绩查询"));
        // names sees only attached children, so this check also needs all six rows laid out at
        // once, in the backend's order.
        assertEquals(Arrays.asList("成绩查询", "图书馆", "校园地图", "报修", "请假", "校车"), names(list));
        TextView add = (TextView) row(list, "校车").findViewById(R.id.app_add_icon);
        assertEquals("添加", add.getText().toString());

        add.performClick();
        // The label changes only after the backend answers, so the test waits instead of asserting
        // right after the click; contentEquals is used because getText returns a CharSequence.
        runUntil(() -> "已添加".contentEquals(add.getText()));
        assertEquals("添加成功", HomeTestSupport.lastToast());
        assertTrue(HomeTestSupport.ask("1001", "m=collection&a=list").contains("\"app_name\":\"校车\""));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Rows without an app_name view are skipped and not failed on.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeTestSupport.withText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
