/*
 * Before each test, the app is set to the demo school and signed in. One test opens About from the
 * Mine screen and checks three things: the installed version, the newer-release flag that arrives
 * asynchronously, and the update dialog that the version panel opens. The other test checks that
 * VersionIntroActivity lists its three bundled entries newest first.
 */
package com.prirarix.whistle.module.setting;

import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.setting.SettingTestSupport.freshAppAtSchool;
import static com.prirarix.whistle.module.setting.SettingTestSupport.openFromMine;
import static com.prirarix.whistle.module.setting.SettingTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.setting.view.AboutActivity;
import com.prirarix.whistle.module.setting.view.VersionIntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** About and update check, and version history. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private WhistleApplication app;

    @Before
    public void setUp() throws Exception {
        app = freshAppAtSchool();
        signIn(app);
    }

    @Test
    public void newerReleaseIsOfferedAndItsUpdateDialogOpens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, openFromMine(R.string.about_whistle)).setup().get();
        assertTrue(texts(about.getWindow().getDecorView()).contains("V6.4.0"));
        View newVersion = about.findViewById(R.id.has_new_version);
        // The flag turns visible only after the release check answers, so runUntil pumps the
        // looper until then.
        runUntil(() -> newVersion.getVisibility() == View.VISIBLE);
        // The plain update label stays hidden while the new-version flag is shown.
        assertEquals(View.GONE, about.findViewById(R.id.version_update_label).getVisibility());

        about.findViewById(R.id.version_update_panel).performClick();
        // getLatestAlertDialog returns the last dialog shown in this sandbox, so it must be the
        // one the panel click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 V6.5.0", shadowOf(dialog).getTitle().toString());
        assertEquals("新增通知已读统计，修复已知问题", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void versionHistoryListsTheBundledVersionsNewestFirst() {
        VersionIntroActivity intro = Robolectric.buildActivity(VersionIntroActivity.class).setup().get();
        ListView list = (ListView) intro.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row. texts gives its strings in view
        // order: index 0 is the version and index 1 is the notes.
        List<String> first = texts(list.getAdapter().getView(0, null, list));
        assertEquals("V6.4.0", first.get(0));
        assertTrue(first.get(1).startsWith("- 新增多语言设置\n- 新增扫码登录网页版"));
        // Position 2 is the last of the three rows, so it holds the oldest version.
        assertEquals("V6.0.4", texts(list.getAdapter().getView(2, null, list)).get(0));
    }
}
