/*
 * Drives the app inside Robolectric from a fresh install through its launcher screen and reports
 * the screen it ends on. The launcher activity is looked up through the package manager and built
 * with open. Then, for at most five hops, the loop acts on the current screen (it picks a school,
 * fills in a login, or just waits on the welcome screen) and opens whatever activity that screen
 * starts next. Any other screen, or no further start, ends the walk. The final screen's texts are
 * printed and its decor view is drawn into a PNG. main runs the same test through JUnitCore and
 * exits with 0 on success and 1 otherwise.
 */
package com.prirarix.whistle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.prirarix.whistle.common.app.WhistleApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start: the backend stand-in, then the app as Android starts it (its application, then
 * the launcher screen, which routes on by itself). On the school choice it picks the school named
 * by -Dstart.school (the first one otherwise); with -Dstart.login=number:password it signs in.
 * It prints the texts of the screen it reaches and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppTestSupport.freshInstall();
        System.out.println("backend stand-in: " + AppTestSupport.backend().baseUrl());
        WhistleApplication app = WhistleApplication.getInstance();
        // The launcher is found by action and category instead of a fixed class name; if the
        // package declares no launcher activity, found.get(0) throws IndexOutOfBoundsException.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The class name has to be set explicitly, because open reads intent.getComponent() and
        // would otherwise get null.
        launcher.setClassName(app, found.get(0).activityInfo.name);
        Activity screen = open(launcher);
        // The cap of five hops keeps a screen that keeps routing from looping forever; each pass
        // either acts on the screen and moves on or breaks.
        for (int step = 0; step < 5; step++) {
            Activity current = screen;
            Intent next = null;
            if (current instanceof com.weishao.school.activity.SelectSchoolActivity) {
                // This assumes the school screen's root view is a ListView placed directly in the
                // content frame.
                ListView list = (ListView) ((ViewGroup) current.findViewById(android.R.id.content)).getChildAt(0);
                // The click waits until the adapter holds at least one school; performItemClick on
                // an empty list would have nothing to choose.
                AppTestSupport.runUntil(() -> list.getAdapter().getCount() > 0);
                print(current);
                // The click passes no view and an id of 0, so the screen has to act on the
                // position alone.
                list.performItemClick(null, schoolIndex(list), 0);
            } else if (current.getClass().getSimpleName().equals("LoginActivity") && System.getProperty("start.login", "").contains(":")) {
                // The split limit of 2 keeps colons inside the password, so "12:a:b" gives the
                // number "12" and the password "a:b".
                String[] login = System.getProperty("start.login").split(":", 2);
                ((EditText) current.findViewById(R.id.et_login_user_name)).setText(login[0]);
                ((EditText) current.findViewById(R.id.et_login_pwd)).setText(login[1]);
                current.findViewById(R.id.btn_login).performClick();
            } else if (!current.getClass().getSimpleName().equals("WelcomeActivity")) {
                // Only three screens go on: school choice, login (when -Dstart.login holds a
                // colon), and welcome. The welcome screen gets no action and is just waited on for
                // its next start.
                break;
            }
            // A timeout from nextStarted is caught, so the walk stops at the current screen and
            // the test does not fail.
            try {
                next = AppTestSupport.nextStarted(current);
            } catch (AssertionError timeout) {
                break;
            }
            screen = open(next);
        }
        print(screen);
        screenshot(screen, "target/start.png");
    }

    /**
     * An item matches only when its toString equals the property exactly. An unset property or a
     * name with no match falls back to position 0.
     */
    private static int schoolIndex(ListView list) {
        String wanted = System.getProperty("start.school", "");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(wanted)) {
                return i;
            }
        }
        return 0;
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly. asSubclass throws ClassCastException if
        // the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both sizes are kept at least 1 because Bitmap.createBitmap rejects a zero width or
        // height, which a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
