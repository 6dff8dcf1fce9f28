/*
 * The app is set to the demo school and signed in. A test then fakes an uncaught crash on a worker
 * thread through the handler the app registered with CrashGuard. It checks the closing toast, and
 * a single report file holding the version and stack trace. It also checks that a dialog appears
 * at the next WelcomeActivity start once more crash files exist. A second test checks the
 * diagnostics page, reached by ten taps on the About logo, which lists, expands and copies that
 * report. A third switches school from that page and expects a signed-out app back at Welcome.
 */
package com.prirarix.whistle.module.setting;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.setting.SettingTestSupport.freshAppAtSchool;
import static com.prirarix.whistle.module.setting.SettingTestSupport.lastToast;
import static com.prirarix.whistle.module.setting.SettingTestSupport.openFromMine;
import static com.prirarix.whistle.module.setting.SettingTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.crash.CrashGuard;
import com.prirarix.baselib.crash.CrashReporter;
import com.prirarix.baselib.crash.ExceptionHandler;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.setting.view.AboutActivity;
import com.prirarix.whistle.module.setting.view.EggshellActivity;
import com.prirarix.whistle.module.welcome.view.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Diagnostics (the hidden page behind the About logo) and crash capture. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private WhistleApplication app;

    @Before
    public void setUp() throws Exception {
        app = freshAppAtSchool();
        signIn(app);
    }

    /**
     * Hands the throwable of a worker thread to the handler that the app installed through
     * CrashGuard, as the VM's default handler does, then runs the main-thread step it posts (the
     * "closing" toast) and cancels the exit that step schedules, so that the test JVM lives on.
     * (The VM's default handler is process-wide, so with several Robolectric sandboxes in one JVM
     * it may be another sandbox's; CrashGuard keeps this sandbox's.)
     */
    private void crash(Throwable error) throws ReflectiveOperationException {
        // handler is a static field, so get(null) below reads it without an instance.
        Field installed = CrashGuard.class.getDeclaredField("handler");
        installed.setAccessible(true);
        Method dispatch = ExceptionHandler.class.getDeclaredMethod("dispatchUncaught", Thread.class, Throwable.class);
        dispatch.setAccessible(true);
        // The thread is never started; it only names the thread the crash is reported for.
        dispatch.invoke(installed.get(null), new Thread("worker"), error);
        // Runs the step the handler posted to the main looper, which shows the closing toast.
        ShadowLooper.idleMainLooper();
        // A null token removes every pending callback and message of the app handler, including
        // the scheduled exit.
        app.getHandler().removeCallbacksAndMessages(null);
    }

    @Test
    public void uncaughtCrashIsSavedWhereTheStartCountsIt() throws Exception {
        crash(new IllegalStateException("boom in worker"));
        assertEquals(app.getString(R.string.system_error_close), lastToast());
        File[] files = new File(CrashReporter.getCrashDirectory()).listFiles();
        // One crash must produce exactly one report file.
        assertEquals(1, files.length);
        // Report names are crash- plus digits plus .cr; the extra files below follow the same
        // pattern.
        assertTrue(files[0].getName().matches("crash-\\d+\\.cr"));
        String report = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("versionName=6.4.0"));
        assertTrue(report.contains("java.lang.IllegalStateException: boom in worker"));

        // Each extra file is dated i minutes before now. With the real report that makes five
        // recent crashes, and the dialog assertion below expects WelcomeActivity to react to that
        // count.
        for (int i = 1; i <= 4; i++) {
            new File(files[0].getParentFile(), "crash-" + (System.currentTimeMillis() - i * 60_000) + ".cr").createNewFile();
        }
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void tenQuickLogoTapsOpenDiagnosticsWithTheCrashList() throws Exception {
        crash(new IllegalStateException("boom in worker"));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, openFromMine(R.string.about_whistle)).setup().get();
        // Five taps only bring a toast with the number of taps still needed, 5 here. The next five
        // reach ten and start the diagnostics screen.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.top_icon).performClick();
        }
        assertEquals(about.getString(R.string.need_more_click, 5), lastToast());
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.top_icon).performClick();
        }
        EggshellActivity eggshell = Robolectric.buildActivity(EggshellActivity.class, nextStarted(about)).setup().get();
        String info = ((TextView) eggshell.findViewById(R.id.setting_info)).getText().toString();
        assertTrue(info.contains("user_id:  1001") && info.contains("student_number:  20200001")
                && info.contains("domain:  demo.edu.example"));

        RecyclerView list = (RecyclerView) eggshell.findViewById(R.id.rv_crash_list);
        // The crash list fills asynchronously, so the count is polled.
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, eggshell.findViewById(R.id.show_crash).getVisibility());
        // The measure and layout pass makes the RecyclerView create its child rows; without it
        // getChildAt(0) has no row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().startsWith("crash-"));
        row.findViewById(R.id.container).performClick();
        TextView content = (TextView) row.findViewById(R.id.content);
        // Clicking the row's container expands its content, which shows once loaded.
        runUntil(() -> content.getVisibility() == View.VISIBLE);
        assertTrue(content.getText().toString().contains("IllegalStateException: boom in worker"));
        row.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the full shown report text on the clipboard as the first clip
        // item.
        assertEquals(content.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void switchSchoolSignsOutAndStartsOver() {
        EggshellActivity eggshell = Robolectric.buildActivity(EggshellActivity.class).setup().get();
        eggshell.findViewById(R.id.btn_change_school).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's right button confirms the school switch.
        dialog.findViewById(com.prirarix.baselib.R.id.dialog_btn_right).performClick();
        Intent next = nextStarted(eggshell);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(app.isLoggedIn());
        // A null cloudConfig and no school code leave the app as on a fresh install, choosing a
        // school at Welcome.
        assertNull(app.cloudConfig);
        assertFalse(app.hasSchoolCode());
        assertFalse(dialog.isShowing());
    }
}
