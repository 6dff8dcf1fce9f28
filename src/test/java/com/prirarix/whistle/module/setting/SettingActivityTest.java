/*
 * Tests the Settings screen and what it leads to. Logout and a sign-in from another device must
 * both clear the app and IM sessions and return to login, each with its own intent flags. The
 * login screen explains the kick-off and expired codes. Switches keep their state, and turning
 * recommendations off clears that section from home. The notice row opens in-app binding or system
 * settings depending on the school. The language picker restarts main and re-resolves resources in
 * both directions. Tests that need an IM session go through signInOnLoginScreen; others use the
 * lighter signIn.
 */
package com.prirarix.whistle.module.setting;

import static com.prirarix.whistle.AppTestSupport.backend;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.setting.SettingTestSupport.freshAppAtSchool;
import static com.prirarix.whistle.module.setting.SettingTestSupport.openFromMine;
import static com.prirarix.whistle.module.setting.SettingTestSupport.setSchool;
import static com.prirarix.whistle.module.setting.SettingTestSupport.signIn;
import static com.prirarix.whistle.module.setting.SettingTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.prirarix.baselib.util.LanguageUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.HomeTestSupport;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.setting.view.ChangePasswordActivity;
import com.prirarix.whistle.module.setting.view.LanguageSetActivity;
import com.prirarix.whistle.module.setting.view.NoticeSettingActivity;
import com.prirarix.whistle.module.setting.view.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Logout and kicked-off notice, settings switches and rows, and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private WhistleApplication app;

    @Before
    public void setUp() throws Exception {
        app = freshAppAtSchool();
    }

    private SettingActivity openSettings(MainActivity main) {
        // Opening from the given main screen makes it the one the logout test expects to finish.
        return Robolectric.buildActivity(SettingActivity.class, openFromMine(main, R.string.setting)).setup().get();
    }

    private SettingActivity openSettingsSignedIn() {
        signIn(app);
        return Robolectric.buildActivity(SettingActivity.class, openFromMine(R.string.setting)).setup().get();
    }

    private static CompoundButton toggle(Activity screen, int row) {
        // Each settings row contains its own setting_item_switch, so the search starts from the
        // row to get that row's switch.
        return (CompoundButton) screen.findViewById(row).findViewById(R.id.setting_item_switch);
    }

    /** Signs 20200001 in on the login screen, as the user does; returns the main screen it opens. */
    private static MainActivity signInOnLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user_name)).setText("20200001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("pass1234");
        login.findViewById(R.id.btn_login).performClick();
        // The intent is read before waiting, because the IM login finishes after the login screen
        // has already started main.
        Intent toMain = nextStarted(login);
        // Waiting for the IM session gives the logout and kick-off tests a real IM login to clear.
        runUntil(() -> EMClient.getInstance().isLoggedInBefore());
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    /** The hint of the change-password screen's first box, in the app's language. */
    private static String currentPasswordHint() {
        // The screen is built fresh on each call, so its hint is inflated in the app's current
        // language.
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        return ((EditText) screen.findViewById(R.id.et_change_pwd_old)).getHint().toString();
    }

    @Test
    public void logoutSignsOutOfAppAndImAndOpensLogin() {
        MainActivity main = signInOnLoginScreen();
        SettingActivity settings = openSettings(main);
        assertTrue(texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.setting)));

        // Set just before logout so the test can show that logout resets it.
        app.noticePublishEnabled = true;
        settings.findViewById(R.id.setting_app_quit).performClick();
        Intent next = nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality checks that logout sets NEW_TASK and CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertFalse(app.isLoggedIn());
        assertFalse(app.noticePublishEnabled);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // Logout must close both settings and the main screen beneath it.
        runUntil(() -> settings.isFinishing() && main.isFinishing());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen opened by logout is prefilled with the last student number.
        assertEquals("20200001", ((EditText) again.findViewById(R.id.et_login_user_name)).getText().toString());
    }

    @Test
    public void signInOnAnotherDeviceSignsThisOneOutOnItsNextCall() throws Exception {
        MainActivity main = signInOnLoginScreen();
        ListView home = (ListView) main.findViewById(R.id.lv_main);
        // Waiting for the home page to load first means the refresh below is the app's next server
        // call.
        runUntil(() -> homeTexts(home).contains("为你推荐"));
        // Logs the same account in as a second client would, replacing this device's session on
        // the server.
        HomeTestSupport.ask("1001", "m=user&a=userLogin&student_number=20200001&password=pass1234");

        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.vsf_refresh));
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default is -1, so a missing extra fails; 10001 is the kick-off code the login screen
        // explains.
        assertEquals(10001, next.getIntExtra("is_kick_off", -1));
        // A kick-off clears the whole task, where a logout only clears to the top.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(app.isLoggedIn());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        runUntil(main::isFinishing);
    }

    /**
     * Pulls the home page down to refresh: the refresh layout's listener hears it as at the end of
     * the gesture (Robolectric draws no frames, so the spinner's animation that ends it never runs).
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is a private field of the support SwipeRefreshLayout, so reflection is needed
        // to reach the listener the home page set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void kickedOffAndExpiredVerifyAreExplainedOnLogin() {
        // Code 10001 must show the kicked-off message and 10005 the expired-verification message.
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("is_kick_off", 10001)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.hint_account_is_kicked_off), shadowMessage(dialog));

        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("is_kick_off", 10005)).setup();
        assertEquals(app.getString(R.string.hint_account_is_verify_expired),
                shadowMessage(ShadowAlertDialog.getLatestAlertDialog()));
    }

    private static String shadowMessage(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The texts of every row of the home page's list. */
    private static List<String> homeTexts(ListView home) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates every row, so all entries are searched,
            // including off-screen ones.
            all.addAll(texts(home.getAdapter().getView(i, null, home)));
        }
        return all;
    }

    @Test
    public void switchesKeepTheirStateAndRecommendOffClearsHome() {
        signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(R.id.lv_main);
        runUntil(() -> homeTexts(home).contains("为你推荐"));
        SettingActivity settings = openSettings(main);
        // Defaults: sound on, recommendations on, chat switch off.
        assertTrue(toggle(settings, R.id.setting_voice).isChecked());
        assertTrue(toggle(settings, R.id.setting_main_recommend).isChecked());
        assertFalse(toggle(settings, R.id.setting_chat).isChecked());
        toggle(settings, R.id.setting_voice).performClick();
        toggle(settings, R.id.setting_main_recommend).performClick();
        toggle(settings, R.id.setting_chat).performClick();
        assertFalse(app.imSettingManager.isSoundEnabled());
        // Turning the chat switch on sets earphone mode on the IM settings manager.
        assertTrue(app.imSettingManager.isEarphoneMode());
        // Turning recommendations off removes the home section asynchronously, so the home list is
        // polled.
        runUntil(() -> !homeTexts(home).contains("为你推荐"));

        // A new SettingActivity reads the saved state. Vibrate is expected on even though this
        // test never touched it.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(toggle(reopened, R.id.setting_voice).isChecked());
        assertFalse(toggle(reopened, R.id.setting_main_recommend).isChecked());
        assertTrue(toggle(reopened, R.id.setting_chat).isChecked());
        assertTrue(toggle(reopened, R.id.setting_vibrate).isChecked());
    }

    @Test
    public void noticeRowOpensInAppBindingOrSystemSettingsBySetFlag() {
        SettingActivity settings = openSettingsSignedIn();
        // At the demo school the flag is invisible and the row opens the in-app binding screen.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.flag_notice_open).getVisibility());
        settings.findViewById(R.id.notice_setting).performClick();
        assertEquals(NoticeSettingActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        // School index 0 has the notice flag set, so the row opens the system's app-details
        // settings instead.
        setSchool(app, 0);
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, other.findViewById(R.id.flag_notice_open).getVisibility());
        other.findViewById(R.id.notice_setting).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(other).getAction());
    }

    @Test
    public void savedLanguageAppliesToAppAndRestartsMain() throws Exception {
        JsonObject user = backend().findUserById(null, "1001");
        SettingActivity settings = openSettingsSignedIn();
        TextView language = (TextView) settings.findViewById(R.id.language);
        assertEquals("跟随系统", language.getText().toString());
        // A one-element array lets the anonymous receiver record the broadcast, since captured
        // locals must be effectively final.
        boolean[] changed = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed[0] = true;
            }
        }, new IntentFilter("com.prirarix.whistle.action_app_language_changed"));

        settings.findViewById(R.id.language_panel).performClick();
        LanguageSetActivity picker = Robolectric.buildActivity(LanguageSetActivity.class, nextStarted(settings)).setup().get();
        View save = viewWithText(picker.getWindow().getDecorView(), picker.getString(R.string.save));
        // Save stays disabled until a language other than the current one is picked.
        assertFalse(save.isEnabled());
        RadioGroup group = (RadioGroup) picker.findViewById(R.id.radio_group);
        viewWithText(group, "English").performClick();
        assertTrue(save.isEnabled());
        save.performClick();

        Intent next = nextStarted(picker);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, as the restart may set other flags too.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        runUntil(() -> changed[0]);
        assertEquals("en", app.getLanguage());
        // English is index 2 in LanguageUtils' list of languages.
        assertEquals(2, LanguageUtils.getLanguageIndex());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Arrays.asList("Home", "Notices", "Contacts", "Calendar", "Me"), texts(main.findViewById(R.id.ll_main_tab_bar)));
        // user is the backend's live record fetched at the start, so polling it sees the lang
        // value once the app reports it.
        runUntil(() -> user.has("lang") && "en".equals(user.get("lang").getAsString()));
        settings = openSettings(main);
        assertEquals("English", ((TextView) settings.findViewById(R.id.language)).getText().toString());
        // A fresh change-password screen shows its hint in English, proving resources now resolve
        // in the new language.
        assertEquals("Current password", currentPasswordHint());

        // Back to Chinese, from the English screens.
        settings.findViewById(R.id.language_panel).performClick();
        picker = Robolectric.buildActivity(LanguageSetActivity.class, nextStarted(settings)).setup().get();
        viewWithText(picker.findViewById(R.id.radio_group), "简体中文").performClick();
        // Save is found by its English label because the picker now shows English.
        viewWithText(picker.getWindow().getDecorView(), "Save").performClick();
        main = Robolectric.buildActivity(MainActivity.class, nextStarted(picker)).setup().get();
        assertEquals(Arrays.asList("首页", "通知", "通讯录", "日程", "我的"), texts(main.findViewById(R.id.ll_main_tab_bar)));
        assertEquals("请输入当前密码", currentPasswordHint());
        // The backend record must also switch back to zh.
        runUntil(() -> "zh".equals(user.get("lang").getAsString()));
    }
}
