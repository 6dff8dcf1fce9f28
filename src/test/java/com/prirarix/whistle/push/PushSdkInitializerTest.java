package com.prirarix.whistle.push;

import static com.prirarix.whistle.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;

import com.prirarix.whistle.common.app.WhistleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** J42: push starts with the vendor of the phone's ROM, whose token reaches the application. */
@RunWith(RobolectricTestRunner.class)
public class PushSdkInitializerTest {

    @Test
    public void onMiuiTheXiaomiTokenReachesTheApplication() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        WhistleApplication app = WhistleApplication.getInstance();
        app.pushToken = null;
        PushSdkInitializer.initPush(app);
        runUntil(() -> app.pushToken != null);
        assertEquals(app.getSharedPreferences("mipush_stand_in", 0).getString("reg_id", null), app.pushToken);
    }
}
