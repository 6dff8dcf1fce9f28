package com.prirarix.whistle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.backend.BackendServer;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.HttpExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the backend stand-in (one per test JVM) and a way to let the main
 * looper run until the app has answered.
 */
public final class AppTestSupport {
    private static BackendServer server;

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in once and points the app at it through "whistle.server". Each
     * Robolectric sandbox (one per SDK and graphics mode) loads its own copy of this class and so
     * runs its own server; the property names the server of the sandbox that is running.
     */
    public static synchronized BackendServer backend() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("whistle.server", server.baseUrl());
        return server;
    }

    /**
     * Gets the app ready as a fresh install on a device with storage: the backend stand-in runs,
     * storage is granted, and the API client and the toast (process-wide singletons that
     * Robolectric keeps between tests) are bound to this test's application, and the file
     * provider forgets the folders of an earlier test. Answers to an earlier test's requests are
     * awaited and dropped, so that they reach no screen of this test.
     */
    public static void freshInstall() throws IOException, ReflectiveOperationException {
        backend();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpExecutor.EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        while ((requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        Field answers = HttpExecutor.class.getDeclaredField("MAIN");
        answers.setAccessible(true);
        ((Handler) answers.get(null)).removeCallbacksAndMessages(null);
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        Field toast = MessageToast.class.getDeclaredField("sInstance");
        toast.setAccessible(true);
        toast.set(null, new MessageToast(RuntimeEnvironment.getApplication()));
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, with its clock, until the condition holds or 30 s have passed. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every request the app sent is answered, then lets the app handle the answers. */
    public static void handleAllAnswers() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpExecutor.EXECUTOR;
        runUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        ShadowLooper.idleMainLooper();
    }

    /** The texts (or hints) of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Waits until the activity starts another screen, and returns the intent it used. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
