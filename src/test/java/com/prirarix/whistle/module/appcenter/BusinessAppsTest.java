/*
 * Tests the business systems screen and its reorder flow in Robolectric, with a student signed in
 * on a fresh install. MyBusinessActivity is opened as the home card opens it, and the test waits
 * for both systems to show. Tapping 管理 starts the manage screen for a result; the test builds that
 * screen from the captured intent, drags one system and saves. Because the two screens are built
 * separately, the result is handed back by hand with receiveResult. The new order is then checked
 * in the grid and in the backend's list. The @After step writes the order b1, b2 back.
 */
package com.prirarix.whistle.module.appcenter;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.appcenter.view.BusinessAppManageActivity;
import com.prirarix.whistle.module.appcenter.view.MyBusinessActivity;
import com.prirarix.whistle.module.mainpage.HomeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.Arrays;

/** The school's business systems, and their order saved through m=app&a=businessCardSort. */
@RunWith(RobolectricTestRunner.class)
public class BusinessAppsTest {

    @After
    public void restoreTheOrder() throws Exception {
        // The order is sent as a JSON array of ids, URL-encoded to fit in the query string.
        HomeTestSupport.ask("1001", "m=app&a=businessCardSort&data=" + URLEncoder.encode("[\"b1\",\"b2\"]", "UTF-8"));
    }

    @Test
    public void listsTheSystemsAndSavesANewOrder() throws Exception {
        freshInstall();
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
        // As the home page's business card title starts it.
        MyBusinessActivity business = Robolectric.buildActivity(MyBusinessActivity.class,
                new Intent().putExtra("title_name", "本校业务")).setup().get();
        RecyclerView grid = (RecyclerView) business.findViewById(R.id.rv_business_app);
        runUntil(() -> MyAppsTest.names(grid).size() == 2);
        // The device speaks Chinese, so the systems show their Chinese names.
        assertEquals(Arrays.asList("教务系统", "财务系统"), MyAppsTest.names(grid));
        assertTrue(texts(grid).contains("本校业务"));

        withText(business.getWindow().getDecorView(), "管理").performClick();
        ShadowActivity.IntentForResult request = shadowOf(business).getNextStartedActivityForResult();
        // The request code is checked so the result handed back later carries the code the screen
        // is waiting for.
        assertEquals(1550, request.requestCode);
        BusinessAppManageActivity manage = Robolectric.buildActivity(BusinessAppManageActivity.class, request.intent).setup().get();
        RecyclerView drag = (RecyclerView) manage.findViewById(R.id.rv_service_drag);
        // Positions count from 1 here: moving item 2 to place 1 swaps the two systems, so the grid
        // should read 财务系统, 教务系统.
        HomeTestSupport.drag(drag, 2, 1);
        withText(manage.getWindow().getDecorView(), "保存").performClick();
        runUntil(manage::isFinishing);

        shadowOf(business).receiveResult(request.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        runUntil(() -> MyAppsTest.names(grid).equals(Arrays.asList("财务系统", "教务系统")));
        String saved = HomeTestSupport.ask("1001", "m=app&a=getBusinessAppList");
        // Finding b2 before b1 in the backend's list shows the saved order, and not only the
        // screen.
        assertTrue(saved.indexOf("b2") < saved.indexOf("b1"));
    }
}
