/*
 * Drives the user's app screens end to end and checks both the visible order and the collection
 * stored on the server. Each test starts from a fresh install with the student signed in. The drag
 * test goes from MyAppActivity to AppManageActivity and back. The removal test goes from
 * MoreAppListActivity to MyAppManageActivity. names reads what a list currently shows, and
 * startNext turns the last started intent into the next screen.
 */
package com.prirarix.whistle.module.appcenter;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.appcenter.view.AppManageActivity;
import com.prirarix.whistle.module.appcenter.view.MoreAppListActivity;
import com.prirarix.whistle.module.appcenter.view.MyAppActivity;
import com.prirarix.whistle.module.appcenter.view.MyAppManageActivity;
import com.prirarix.whistle.module.mainpage.HomeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The user's apps, and managing them (order and removal saved through m=app&a=sortApp). */
@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {

    @Before
    public void signIn() throws Exception {
        freshInstall();
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
    }

    @After
    public void collectTheLibraryAgain() throws Exception {
        // Runs after every test, pass or fail, and re-adds app 202 to user 1001's collection on
        // the server, so a removal saved there does not carry over into the next test.
        HomeTestSupport.ask("1001", "m=collection&a=add&app_id=202");
    }

    /** The app names (the rows' R.id.name) that a grid shows, in order. */
    static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only rows the RecyclerView has laid out are counted, so items scrolled off screen are
        // missed. Rows without R.id.name, such as a header, are skipped, and so are hidden rows: a
        // header plus A and B yields [A, B].
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.name);
            if (name != null && grid.getChildAt(i).isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        // Fails at once if the click opened a different screen; building from the same intent
        // hands its extras to the new activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void dragsAnAppForwardAndSavesTheOrder() throws Exception {
        MyAppActivity mine = Robolectric.buildActivity(MyAppActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) mine.findViewById(R.id.gv_app_added);
        // The grid fills asynchronously, so waiting for a known app makes sure before holds the
        // loaded order and not an empty list.
        runUntil(() -> names(grid).contains("成绩查询"));
        List<String> before = names(grid);
        withText(mine.getWindow().getDecorView(), "管理").performClick();
        AppManageActivity manage = startNext(mine, AppManageActivity.class);

        RecyclerView drag = (RecyclerView) manage.findViewById(R.id.rv_service_drag);
        // The user drags the second app (adapter position 2, after the header) onto the first.
        HomeTestSupport.drag(drag, 2, 1);
        withText(manage.getWindow().getDecorView(), "保存").performClick();
        // The screen finishing is the sign that the save went through before the grid is read
        // again.
        runUntil(manage::isFinishing);

        List<String> after = new ArrayList<>(before);
        // Mirrors the drag without the header row: [A, B, C] becomes [B, A, C].
        after.add(0, after.remove(1));
        runUntil(() -> names(grid).equals(after));
        String saved = HomeTestSupport.ask("1001", "m=collection&a=list");
        // The raw list response is searched as plain text; the moved app must now appear earlier
        // in it than the app it passed.
        assertTrue(saved.indexOf(after.get(0)) < saved.indexOf(after.get(1)));
    }

    @Test
    public void removesAnAppInManagementAndSaves() throws Exception {
        MoreAppListActivity more = Robolectric.buildActivity(MoreAppListActivity.class).setup().get();
        runUntil(() -> withText(more.getWindow().getDecorView(), "管理").isEnabled());
        withText(more.getWindow().getDecorView(), "管理").performClick();
        MyAppManageActivity manage = startNext(more, MyAppManageActivity.class);
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.recyclerView);
        runUntil(() -> names(list).contains("图书馆"));

        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks the first row that holds 图书馆 to mark it in this screen; break keeps it to a
            // single click.
            if (withText(list.getChildAt(i), "图书馆") != null) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        withText(manage.getWindow().getDecorView(), "保存").performClick();
        runUntil(manage::isFinishing);
        // The toast and the server's list together show that the removal was saved, not only
        // hidden on screen.
        assertEquals("保存成功", HomeTestSupport.lastToast());
        assertFalse(HomeTestSupport.ask("1001", "m=collection&a=list").contains("图书馆"));
    }
}
