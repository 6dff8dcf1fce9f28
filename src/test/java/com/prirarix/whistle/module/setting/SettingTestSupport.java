package com.prirarix.whistle.module.setting;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the settings tests share: the demo school, a signed-in user and the "mine" menu. */
final class SettingTestSupport {
    /** The demo school's config; %d is its set_flag. */
    static final String DEMO = "{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
            + "\"api_server\":\"https://api.demo.edu.example\",\"set_flag\":%d,\"language_status\":1}";

    private SettingTestSupport() {
    }

    /** A fresh install with the app's services up, at the demo school (set_flag 1), signed out. */
    static WhistleApplication freshAppAtSchool() throws Exception {
        freshInstall();
        WhistleApplication app = WhistleApplication.getInstance();
        app.initServices();
        setSchool(app, 1);
        return app;
    }

    static void setSchool(WhistleApplication app, int setFlag) {
        app.setCloudConfig(WhistleUtils.gson.fromJson(String.format(DEMO, setFlag), CloudConfig.class));
    }

    /** 张三 (1001) of the demo school, signed in without a server session. */
    static void signIn(WhistleApplication app) {
        app.setUser(WhistleUtils.gson.fromJson("{\"user_id\":\"1001\",\"student_number\":\"20200001\",\"name\":\"张三\","
                + "\"jid\":\"1001_demo.edu.example\",\"skey\":\"k\",\"identity\":\"student\"}", UserBean.class));
    }

    /** The first view under root showing this text, or null. */
    static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item of the main screen's "mine" tab with this title; returns the intent it starts. */
    static Intent openFromMine(MainActivity main, int title) {
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(MainActivity.TAB_MINE).performClick();
        viewWithText(main.contentView, main.getString(title)).performClick();
        return nextStarted(main);
    }

    static Intent openFromMine(int title) {
        return openFromMine(Robolectric.buildActivity(MainActivity.class).setup().get(), title);
    }

    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.prirarix.baselib.R.id.text)).getText().toString();
    }
}
