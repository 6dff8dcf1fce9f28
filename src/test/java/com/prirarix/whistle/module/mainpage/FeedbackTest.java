/*
 * Checks that opening feedback from two places passes the feedback SDK the right hidden info. From
 * the mine tab of a signed-in student it carries the user's name, phone, jid and the school's
 * domain. From the login screen, where only the school config is set, it carries the school's name
 * and domain. The set-up records the static FeedbackAPI.openCount after freshInstall, so each test
 * asserts one open since its own set-up, whatever earlier tests in the run have counted.
 */
package com.prirarix.whistle.module.mainpage;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.withText;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback opens with who is asking in its hidden info: the user, or before sign-in the school. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private int opened;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // Baseline for the "+1" checks; openCount is static and keeps its value across tests.
        opened = FeedbackAPI.openCount;
    }

    @Test
    public void mineMenuFeedbackCarriesTheUser() throws Exception {
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(MainActivity.TAB_MINE).performClick();
        withText(main.contentView, "问题反馈").performClick();

        assertEquals(opened + 1, FeedbackAPI.openCount);
        // appExtInfo holds the extra info of the last open; the user fields sit in its nested
        // "hidden_info" object.
        JSONObject info = FeedbackAPI.appExtInfo.getJSONObject("hidden_info");
        assertEquals("张三", info.getString("name"));
        // The phone comes from the user's "celphone" field in STUDENT, and the domain comes from
        // SCHOOL.
        assertEquals("13800000001", info.getString("phone"));
        assertEquals("1001_demo.edu.example", info.getString("jid"));
        assertEquals("demo.edu.example", info.getString("domain"));
    }

    @Test
    public void loginScreenFeedbackCarriesTheSchool() throws Exception {
        // No user is signed in here; only the school config is set, so the hidden info falls back
        // to the school.
        WhistleApplication.getInstance().setCloudConfig(WhistleUtils.gson.fromJson(HomeTestSupport.SCHOOL, CloudConfig.class));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_feedback).performClick();

        assertEquals(opened + 1, FeedbackAPI.openCount);
        // An exact string match pins both the key order and the absence of any user field.
        assertEquals("{\"schoolName\":\"示范大学\",\"domain\":\"demo.edu.example\"}",
                FeedbackAPI.appExtInfo.getJSONObject("hidden_info").toString());
    }
}
