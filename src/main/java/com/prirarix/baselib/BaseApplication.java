/*
 * Keeps a static reference to the application, which is set in the constructor, attachBaseContext
 * and onCreate, so getInstance is usable from construction on. currentContext starts as the
 * application. An activity lifecycle callback registered in onCreate then moves it to each resumed
 * activity and back to the application when that activity is destroyed. A main-looper Handler is
 * created on first request.
 */
package com.prirarix.baselib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's Application: keeps the one instance for static access, the context that
 * dialogs are shown on (currentContext), and a main-thread handler.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * The context to show dialogs on: the last resumed activity, or the application.
     */
    public Context currentContext;

    private Handler handler;

    public BaseApplication() {
        // Set as early as the constructor, so static access works even before attachBaseContext
        // runs.
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        // Starts as the application, so there is a context to use before any activity has resumed.
        currentContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentContext = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // It resets only when the destroyed activity is the current one. Example: A
                // resumes, B resumes, A is destroyed, and currentContext stays B.
                if (currentContext == activity) {
                    currentContext = BaseApplication.this;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public Handler getHandler() {
        // The handler is built on the first call and is bound to the main looper whichever thread
        // calls.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public Handler getMainHandler() {
        return getHandler();
    }
}
