/*
 * Checks push start-up on a phone whose ROM version property the test sets. The token the app
 * receives must match reg_id in the mipush_stand_in preferences. The server must then keep that
 * token as the signed-in user's client_id_ex with os_type miui. A token that changes while no user
 * is set must still reach the server once the user is back and notices are fetched. runUntil is
 * used at each step because the token reaches the application first and the server later.
 */
package com.prirarix.whistle.push;

import static com.prirarix.whistle.AppTestSupport.backend;
import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.module.notice.NoticeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Push starts with the vendor of the phone's ROM, whose token reaches the application and,
 * once a user is signed in, the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSdkInitializerTest {

    @Test
    public void onMiuiTheXiaomiTokenReachesTheApplicationAndTheServerWhileAUserIsSignedIn() throws Exception {
        // The property is overridden before freshInstall, so it is already in place when the app
        // starts.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        freshInstall();
        WhistleApplication app = WhistleApplication.getInstance();
        // Clearing the token makes the wait below end only on a token delivered during this test.
        app.pushToken = null;
        signIn(NoticeTestSupport.STUDENT);
        runUntil(() -> app.pushToken != null);
        assertEquals(app.getSharedPreferences("mipush_stand_in", 0).getString("reg_id", null), app.pushToken);
        JsonObject user = backend().findUserById(null, "1001");
        runUntil(() -> kept(user, app.pushToken));
        assertEquals("miui", user.get("os_type").getAsString());

        UserBean student = app.getCurrentUser();
        app.setUser(null);
        // The token is changed while no user is set; nanoTime makes it differ from the first one,
        // so the final wait cannot pass on the old value.
        app.updatePushToken("refreshed" + System.nanoTime());
        app.setUser(student);
        // The callback is empty; fetching notices with the user restored is the step after which
        // the server is expected to hold the refreshed token.
        app.noticeManager.fetchNotices(() -> { });
        runUntil(() -> kept(user, app.pushToken));
    }

    /** Whether the server keeps the token as the user's vendor push token. */
    private static boolean kept(JsonObject user, String token) {
        // client_id_ex is missing until a token has first been stored, so the absent case counts
        // as not kept.
        JsonElement kept = user.get("client_id_ex");
        return kept != null && kept.getAsString().equals(token);
    }
}
