/*
 * Runs WelcomeActivity under Robolectric from different install states and checks which screen it
 * starts next. An empty install goes to the school picker, and a chosen school goes to login after
 * its config is fetched, even when that answer has no items. A user with a session key goes to
 * main, and one without is signed out. Crash files written into the crash reporter's directory
 * show that five recent crashes bring up a dialog before going on, while four do not. Each test
 * starts from freshInstall in setUp and routes through route or a directly built activity.
 */
package com.prirarix.whistle.module.welcome;

import static com.prirarix.whistle.AppTestSupport.backend;
import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.prirarix.backend.BackendServer;
import com.prirarix.baselib.crash.CrashReporter;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.welcome.view.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The start screen routes by what the install knows, and stops on a crash loop. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private WhistleApplication app;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // app is read only after freshInstall, so each test acts on the instance that freshInstall
        // leaves in place.
        app = WhistleApplication.getInstance();
    }

    /**
     * Builds the activity and takes it through setup, then returns the intent that nextStarted
     * reports for it; the tests read only its component's class name.
     */
    private Intent route() {
        return nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }

    /**
     * Sets the is_ease_used preference along with the user; the signed-in cases below are all set
     * up with both.
     */
    private void signIn(String json) {
        app.setUser(WhistleUtils.gson.fromJson(json, UserBean.class));
        PreferenceUtils.putBoolean("is_ease_used", true);
    }

    @Test
    public void freshInstallOpensSchoolChoice() {
        // With neither a user nor a cloud config, routing goes to the school picker, which is
        // compared by class name as a string.
        assertEquals("com.weishao.school.activity.SelectSchoolActivity", route().getComponent().getClassName());
    }

    @Test
    public void chosenSchoolFetchesItsConfigThenOpensLogin() {
        // Only the domain is set, so the name checked after routing can only have come from the
        // config answer fetched for that domain.
        CloudConfig config = new CloudConfig();
        config.setDomain("north.edu.example");
        app.setCloudConfig(config);
        assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());
        assertEquals("北岭学院", app.cloudConfig.getName());
    }

    @Test
    public void aConfigAnswerWithoutItemsStillOpensLogin() throws Exception {
        BackendServer backend = backend();
        // The original handler is kept so that the finally block can put it back even when an
        // assertion fails.
        BackendServer.Api schoolInfo = backend.apis.get("confInfo/getSchoolInfo");
        JsonObject noItems = WhistleUtils.gson.fromJson("{\"items\":[]}", JsonObject.class);
        backend.apis.put("confInfo/getSchoolInfo", call -> BackendServer.ok(noItems));
        try {
            CloudConfig config = new CloudConfig();
            config.setDomain("north.edu.example");
            app.setCloudConfig(config);
            assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());
            // With an empty items array the config set before routing stays as it was, so its
            // domain is unchanged and login still opens.
            assertEquals("north.edu.example", app.cloudConfig.getDomain());
        } finally {
            backend.apis.put("confInfo/getSchoolInfo", schoolInfo);
        }
    }

    @Test
    public void signedInUserOpensMain() {
        // A user_id with a non-empty skey is enough for routing to go straight to main.
        signIn("{\"user_id\":\"1001\",\"skey\":\"k\"}");
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void userWithoutSessionKeyIsSignedOut() {
        // This is the same user without skey; after routing, isLoggedIn reports false.
        signIn("{\"user_id\":\"1001\"}");
        route();
        assertFalse(app.isLoggedIn());
    }

    /**
     * Creates count empty .cr files stamped a second apart and ending now, plus one stamped 31
     * minutes ago. With count 4 there are five files in all, yet the test below expects no dialog,
     * so the 31-minute-old file is not counted among the recent crashes.
     */
    private void writeCrashFiles(int count) throws Exception {
        File dir = new File(CrashReporter.getCrashDirectory());
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            new File(dir, "crash-" + (System.currentTimeMillis() - i * 1000) + ".cr").createNewFile();
        }
        new File(dir, "crash-" + (System.currentTimeMillis() - 31 * 60 * 1000) + ".cr").createNewFile();
    }

    @Test
    public void fiveRecentCrashesAskBeforeGoingOn() throws Exception {
        signIn("{\"user_id\":\"1001\",\"skey\":\"k\"}");
        writeCrashFiles(5);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The dialog is already showing once setup returns, before any screen has been started;
        // the negative button lets routing go on to main.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void fourRecentCrashesDoNotAsk() throws Exception {
        signIn("{\"user_id\":\"1001\",\"skey\":\"k\"}");
        writeCrashFiles(4);
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
        // A null here means that no alert dialog was created at all, not merely that one was
        // dismissed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
