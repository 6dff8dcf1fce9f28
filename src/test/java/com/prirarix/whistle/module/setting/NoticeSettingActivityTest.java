/*
 * Tests binding the school's WeChat notice service. setUp picks the demo school without signing
 * in, so each test chooses its own user. open reaches the screen through the Settings notice row.
 * For unbound user 1001, the test requests a code and compares the text of the six boxes with the
 * code the backend stored in RAND_CODES, then waits for the countdown. For bound user 1002, the
 * backend record is marked wx_bound, and confirming an unbind must clear that flag.
 */
package com.prirarix.whistle.module.setting;

import static com.prirarix.whistle.AppTestSupport.backend;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.setting.SettingTestSupport.freshAppAtSchool;
import static com.prirarix.whistle.module.setting.SettingTestSupport.openFromMine;
import static com.prirarix.whistle.module.setting.SettingTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.backend.SettingApis;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.setting.view.NoticeSettingActivity;
import com.prirarix.whistle.module.setting.view.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Binding the school's WeChat notice service. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSettingActivityTest {
    private WhistleApplication app;

    @Before
    public void setUp() throws Exception {
        app = freshAppAtSchool();
    }

    /** Settings, then its notice row. */
    private NoticeSettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, openFromMine(R.string.setting)).setup().get();
        settings.findViewById(R.id.notice_setting).performClick();
        return Robolectric.buildActivity(NoticeSettingActivity.class, nextStarted(settings)).setup().get();
    }

    @Test
    public void unboundUserGetsTheServersCodeInSixBoxes() {
        signIn(app);
        NoticeSettingActivity screen = open();
        View getCode = screen.findViewById(R.id.btn_get_auth_code);
        TextView step1 = (TextView) screen.findViewById(R.id.tv_step1);
        // The first step's text is filled in from the server and names the school's service
        // account.
        runUntil(() -> step1.getText().toString().contains("示范大学服务号"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.success_hide_panel).getVisibility());
        assertEquals(View.VISIBLE, getCode.getVisibility());

        getCode.performClick();
        // The get-code button hides once the server has answered with a code.
        runUntil(() -> getCode.getVisibility() == View.GONE);
        String code = SettingApis.RAND_CODES.get("1001");
        ViewGroup boxes = (ViewGroup) screen.findViewById(R.id.auth_code_container);
        StringBuilder shown = new StringBuilder();
        // Each child of the container is a TextView holding one character. Joined in order, they
        // must equal the stored code.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            shown.append(((TextView) boxes.getChildAt(i)).getText());
        }
        assertEquals(code, shown.toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.code_progress_panel).getVisibility());
        TextView countDown = (TextView) screen.findViewById(R.id.count_down_text);
        // The countdown starts at 60 seconds, so waiting for 59 shows the timer has ticked at
        // least once.
        runUntil(() -> countDown.getText().toString().contains("剩余 59 秒"));
    }

    @Test
    public void boundUserUnbindsAfterConfirming() throws Exception {
        app.setUser(WhistleUtils.gson.fromJson("{\"user_id\":\"1002\",\"student_number\":\"T1001\",\"name\":\"李老师\","
                + "\"jid\":\"1002_demo.edu.example\",\"skey\":\"k\"}", UserBean.class));
        // Editing the backend's user record directly makes the server report this user as bound
        // before the screen opens.
        backend().findUserById(null, "1002").addProperty("wx_bound", true);
        NoticeSettingActivity screen = open();
        View bound = screen.findViewById(R.id.success_panel);
        runUntil(() -> bound.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_unbind).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Here the negative button confirms; the last assertion checks that its label is the
        // confirm text.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(() -> bound.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_get_auth_code).getVisibility());
        // The unbind must reach the backend, not just change the screen.
        assertFalse(backend().findUserById(null, "1002").get("wx_bound").getAsBoolean());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString().equals("确定"));
    }
}
