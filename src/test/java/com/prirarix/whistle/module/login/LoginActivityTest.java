/*
 * Tests the login screen against the backend and IM. setUp starts each test from a fresh install
 * whose cloud configuration gives only the school name, domain and API server, then builds
 * LoginActivity. submit fills in the student number and password and clicks login. The tests cover
 * a successful sign-in, a wrong password, a captcha after repeated failures, and a route that
 * records the login request URLs to check the password is absent.
 */
package com.prirarix.whistle.module.login;

import static com.prirarix.whistle.AppTestSupport.backend;
import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.prirarix.backend.BackendServer;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Signing in against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private WhistleApplication app;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        app = WhistleApplication.getInstance();
        // Only name, domain and api_server are set; the school name shown on the screen comes from
        // here.
        app.setCloudConfig(WhistleUtils.gson.fromJson("{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
                + "\"api_server\":\"https://api.demo.edu.example\"}", CloudConfig.class));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Enters both fields and clicks login; waiting for the outcome is left to each test.
     */
    private void submit(String studentNumber, String password) {
        ((EditText) login.findViewById(R.id.et_login_user_name)).setText(studentNumber);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Reads the text view inside the toast's own layout; returns null if no toast has been shown.
     */
    private String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.prirarix.baselib.R.id.text)).getText().toString();
    }

    @Test
    public void signInOpensMainSavesAccountAndSignsInToIm() {
        assertEquals("示范大学", ((TextView) login.findViewById(R.id.tv_login_school)).getText().toString());
        submit("20200001", "pass1234");
        // The main screen must be started at once, with no wait.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(app.isLoggedIn());
        assertEquals("张三", app.getCurrentUser().getName());
        // IM sign-in finishes later than the app login, so it is polled for.
        runUntil(() -> EMClient.getInstance().isLoggedInBefore());
        assertEquals("1001_demo.edu.example", EMClient.getInstance().getCurrentUser());
        // A new login screen must prefill the student number that was saved.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("20200001", ((EditText) next.findViewById(R.id.et_login_user_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheAppsMessageAndStays() {
        Button button = (Button) login.findViewById(R.id.btn_login);
        submit("20200001", "wrong");
        // The login button is enabled again once the request has finished, which marks the point
        // to check the outcome.
        runUntil(button::isEnabled);
        assertEquals(login.getString(R.string.account_and_pwd_error), lastToast());
        // A failed login must start no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void captchaIsAskedAfterThreeFailures() {
        Button button = (Button) login.findViewById(R.id.btn_login);
        // Submits four times with the teacher number, waiting each time for the request to finish;
        // the latest dialog must then be showing the captcha view.
        for (int i = 0; i < 4; i++) {
            submit("T1001", "wrong");
            runUntil(button::isEnabled);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.pv_identify_code) != null);
    }

    @Test
    public void thePasswordStaysOutOfTheUrl() throws Exception {
        List<String> urls = new CopyOnWriteArrayList<>();
        BackendServer backend = backend();
        // Replaces the login route so that every request URI is recorded and answered with status
        // 500 and no body (-1).
        backend.routes.put("/whistlenew/index.php", exchange -> {
            urls.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        try {
            submit("20200001", "pass1234");
            // Waits until the login request itself, a=userLogin, has been recorded.
            runUntil(() -> urls.stream().anyMatch(url -> url.contains("a=userLogin")));
        } finally {
            // Removed in finally so other tests get the default route back.
            backend.routes.remove("/whistlenew/index.php");
        }
        // The URL list is also the failure message, so a failing run shows the recorded URLs.
        assertFalse(urls.toString(), urls.toString().contains("pass1234"));
    }
}
