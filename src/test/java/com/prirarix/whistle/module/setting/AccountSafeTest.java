/*
 * Tests changing and recovering a password against the backend. The test reads the stored password
 * through backend() each time instead of assuming one, so a run does not depend on earlier
 * changes. setUp does a fresh install and sets the school config from JSON. openChangePassword
 * sets user 2003, opens account safety, checks the masked phone, and follows the row to the change
 * screen. The recovery test reads the code the backend recorded in SettingApis.SMS, tries a wrong
 * code first, then the right one.
 */
package com.prirarix.whistle.module.setting;

import static com.prirarix.whistle.AppTestSupport.backend;
import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.setting.SettingTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirarix.backend.SettingApis;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.setting.view.AccountSafeActivity;
import com.prirarix.whistle.module.setting.view.ChangePasswordActivity;
import com.prirarix.whistle.module.setting.view.GetBackPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Change password and account safety, and password recovery; both on 周八 (20210003) of 北岭学院,
 * whom no other test uses, reading the password the backend holds now.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {
    private WhistleApplication app;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        app = WhistleApplication.getInstance();
        // The config is parsed with the app's shared gson, so field names follow the server's JSON
        // form, such as api_server.
        app.setCloudConfig(WhistleUtils.gson.fromJson("{\"name\":\"北岭学院\",\"domain\":\"north.edu.example\","
                + "\"api_server\":\"https://api.north.edu.example\"}", CloudConfig.class));
    }

    private static String storedPassword() throws IOException {
        // Reads the live user record each call, so it reflects any change a test has just made.
        return backend().findUserById(null, "2003").get("password").getAsString();
    }

    private ChangePasswordActivity openChangePassword() {
        app.setUser(WhistleUtils.gson.fromJson("{\"user_id\":\"2003\",\"student_number\":\"20210003\",\"name\":\"周八\","
                + "\"jid\":\"2003_north.edu.example\",\"skey\":\"k\",\"celphone\":\"13700000003\"}", UserBean.class));
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class,
                new Intent().putExtra("title", "账号安全")).setup().get();
        TextView phone = (TextView) safe.findViewById(R.id.setting_bind_phone_view).findViewById(R.id.setting_item_content);
        // The mask keeps the first three and last four digits: 13700000003 becomes 137****0003.
        assertEquals("137****0003", phone.getText().toString());
        safe.findViewById(R.id.setting_change_password).performClick();
        return Robolectric.buildActivity(ChangePasswordActivity.class, nextStarted(safe)).setup().get();
    }

    private static void fill(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void submitChange(ChangePasswordActivity screen, String old, String fresh, String confirm) {
        View ok = screen.findViewById(R.id.btn_change_pwd_ok);
        // The button must start disabled while the three boxes are still empty.
        assertFalse(ok.isEnabled());
        fill(screen, R.id.et_change_pwd_old, old);
        fill(screen, R.id.et_change_pwd_new, fresh);
        fill(screen, R.id.et_change_pwd_verify, confirm);
        ok.performClick();
    }

    @Test
    public void changedPasswordIsStoredByTheServer() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        // nanoTime % 100000 is 0 to 99999 and %05d pads it to five digits: 42 gives zb00042. The
        // password differs between runs, so the final check proves a change.
        String fresh = String.format("zb%05d", System.nanoTime() % 100000);
        submitChange(screen, storedPassword(), fresh, fresh);
        // The change goes through the server asynchronously; the screen finishes only once it
        // succeeds.
        runUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.change_password_succeed), lastToast());
        assertEquals(fresh, storedPassword());
    }

    @Test
    public void wrongCurrentPasswordOrMismatchKeepsThePassword() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        String before = storedPassword();
        submitChange(screen, before, "abc12345", "abc12346");
        // The mismatch between new and confirm is caught on the device: the toast is checked at
        // once, with no wait for the server.
        assertEquals(screen.getString(R.string.confirm_pwd_not_equal_new_pwd), lastToast());

        // Only the old and confirm boxes are refilled. The new box still holds abc12345, so
        // confirm now matches and the wrong current password reaches the server.
        fill(screen, R.id.et_change_pwd_old, before + "x");
        fill(screen, R.id.et_change_pwd_verify, "abc12345");
        screen.findViewById(R.id.btn_change_pwd_ok).performClick();
        runUntil(() -> screen.getString(R.string.change_current_password_error).equals(lastToast()));
        assertFalse(screen.isFinishing());
        // Neither failed attempt may change the stored password.
        assertEquals(before, storedPassword());
    }

    @Test
    public void passwordIsResetWithTheCodeSentToTheBoundPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        GetBackPasswordActivity.start(login, "20210003");
        GetBackPasswordActivity screen = Robolectric.buildActivity(GetBackPasswordActivity.class, nextStarted(login)).setup().get();
        assertEquals("20210003", ((EditText) screen.findViewById(R.id.et_account)).getText().toString());
        // Removing this phone's entry first means the text read after the click was sent by this
        // request.
        SettingApis.SMS.remove("13700000003");
        screen.findViewById(R.id.btn_next).performClick();
        runUntil(() -> screen.findViewById(R.id.et_code) != null && screen.findViewById(R.id.et_code).isShown());
        String sms = SettingApis.SMS.get("13700000003");
        // The code is the last six characters of the SMS text.
        String code = sms.substring(sms.length() - 6);

        String fresh = String.format("rs%05d", System.nanoTime() % 100000);
        // The wrong code is whichever of two values differs from the real one: a real 000000 gets
        // 111111, and anything else gets 000000.
        fill(screen, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        fill(screen, R.id.et_new_pwd, fresh);
        fill(screen, R.id.et_verify_pwd, fresh);
        screen.findViewById(R.id.btn_next).performClick();
        runUntil(() -> "验证码错误".equals(lastToast()));
        assertFalse(screen.isFinishing());

        // Only the code is replaced; both new-password boxes keep fresh from the failed attempt.
        fill(screen, R.id.et_code, code);
        screen.findViewById(R.id.btn_next).performClick();
        runUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.find_pwd_succeed), lastToast());
        assertEquals(fresh, storedPassword());
    }

    @Test
    public void accountWithoutPhoneCannotRecover() {
        // Account 20210001 has no bound phone, so the screen must stay on its account step.
        GetBackPasswordActivity screen = Robolectric.buildActivity(GetBackPasswordActivity.class,
                new Intent().putExtra("stu_num", "20210001")).setup().get();
        screen.findViewById(R.id.btn_next).performClick();
        runUntil(() -> "该账号未绑定手机，无法找回密码".equals(lastToast()));
        assertTrue(screen.findViewById(R.id.et_account).isShown());
    }
}
