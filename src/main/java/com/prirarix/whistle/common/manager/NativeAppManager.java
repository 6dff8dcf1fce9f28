/*
 * Sends collect, uncollect, follow and recommendation requests for apps as GET calls through
 * HttpExecutor. For collect, uncollect and follow, the caller's optional callback runs first, and
 * every registered AppStatusListener is told only when the reply is ok. A package broadcast
 * receiver finds the added or removed package in the apps map by its custom_info package name and
 * rewrites that app's nativeStatus to INSTALLED, DOWNLOADED or NONE. The listener list is shared
 * with UncollectCallback and UncollectedCallback.
 */
package com.prirarix.whistle.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.ObjectTypeToken;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: app管理中心
 */
public class NativeAppManager {
    private static final String TAG = NativeAppManager.class.getSimpleName();
    /**
     * Keyed by app id; packageReceiver reads it to match a package name to an app.
     */
    Map<String, AppBean> apps = new HashMap<>();
    /**
     * Package-private so that the uncollect callback classes can notify the same listeners; a
     * listener added twice is notified twice.
     */
    List<AppStatusListener> listeners = new ArrayList<>();
    private Map<String, Integer> appCounts = new HashMap<>();
    private WhistleApplication application;
    private PackageManager packageManager;
    /**
     * Posts status updates from the receiver to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeAppManager(WhistleApplication application) {
        this.application = application;
        this.packageManager = application.getPackageManager();
    }

    public final void addListener(AppStatusListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(AppStatusListener listener) {
        listeners.remove(listener);
    }

    public interface AppStatusListener {
        void onFollowChanged(AppBean appbean, boolean isFollow);
        void onCollectChanged(String appId, boolean isCollect);
        void onUncollectChanged(String appId, boolean isCollect);
    }

    /**
     * Looks for the downloaded APK at the path derived from the app URL; an empty path counts as
     * not downloaded.
     */
    public static boolean isApkDownloaded(AppBean app) {
        String filePath = WhistleUtils.getApkFilePath(app.getUrl());
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            return new File(filePath).exists();
        }
    }

    public final void collectApp(final String appId, String needStatisticParm,
                                 final ResponseCallback callback) {
        // The statistics event is sent before the request, so it is counted even when the request
        // fails.
        StatisticsUtils.onEvent(application, "006",
                StatisticsUtils.buildParams(needStatisticParm));
        ApiClient apiClient = ApiClient.getInstance();
        ResponseCallback collectCallback = new ResponseCallback() {
            @Override
            public final void onResponse(HttpResponse2 response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
                // The caller's callback has already run; listeners are told only when the reply is
                // ok, with isCollect set to true.
                if (((DataObject) response.data).isOk()) {
                    for (AppStatusListener listener : listeners) {
                        listener.onCollectChanged(appId, true);
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        Type type = new ObjectTypeToken(apiClient).getType();
        // A GET with app_id; the reply is parsed with the type from ObjectTypeToken.
        HttpExecutor.execute(new HttpResponse2(400003, "m=collection&a=add", params, collectCallback,
                type, HttpRequest.HttpMethod.GET));
    }

    public final void uncollectApp(final String appId, String needStatisticParm,
                                   final ResponseCallback callback) {
        StatisticsUtils.onEvent(application, "007",
                StatisticsUtils.buildParams(needStatisticParm));
        ApiClient apiClient = ApiClient.getInstance();
        ResponseCallback uncollectCallback = new ResponseCallback() {
            @Override
            public final void onResponse(HttpResponse2 response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
                // Reports through onCollectChanged with false, not through onUncollectChanged.
                if (((DataObject) response.data).isOk()) {
                    for (AppStatusListener listener : listeners) {
                        listener.onCollectChanged(appId, false);
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        Type type = new ObjectTypeToken(apiClient).getType();
        HttpExecutor.execute(new HttpResponse2(400004, "m=collection&a=remove", params, uncollectCallback,
                type, HttpRequest.HttpMethod.GET));
    }

    public final void setFollowApp(final AppBean appbean, final Boolean isFollow,
                                   final ResponseCallback callback) {
        ApiClient apiClient = ApiClient.getInstance();
        String appId = appbean.getApp_id();
        // Unboxes isFollow, so a null Boolean throws NullPointerException before any request is
        // sent.
        boolean follow = isFollow;
        ResponseCallback followCallback = new ResponseCallback() {
            @Override
            public final void onResponse(HttpResponse2 response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
                if (((DataObject)response.data).isOk()) {
                    for(AppStatusListener listener: listeners) {
                        // Listeners receive the whole AppBean and the same isFollow value that was
                        // sent.
                        listener.onFollowChanged(appbean, isFollow);
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        // Sent as "1" to follow and "0" to unfollow.
        params.put("type", String.valueOf(follow ? 1 : 0));
        Type type = new ObjectTypeToken(apiClient).getType();
        HttpExecutor.execute(new HttpResponse2(100031, "m=app&a=setFollowApp", params, followCallback,
                type, HttpRequest.HttpMethod.GET));
    }

    /** Takes a recommended app off the user's home page recommendations. */
    public final void cancelRecommendApp(ResponseCallback callback, String appId, String userId) {
        setRecommendApp("m=app&a=cancelRecommendApp", callback, appId, userId);
    }

    /** Puts a recommendation that the user took off back on the home page. */
    public final void reCancelRecommendApp(ResponseCallback callback, String appId, String userId) {
        setRecommendApp("m=app&a=reCancelRecommendApp", callback, appId, userId);
    }

    /**
     * Shared by both recommendation calls, which differ only in the query. The caller's callback
     * goes straight to HttpExecutor, so no listener is told.
     */
    private void setRecommendApp(String query, ResponseCallback callback, String appId, String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("user_id", userId);
        Type type = new ObjectTypeToken(ApiClient.getInstance()).getType();
        HttpExecutor.execute(new HttpResponse2(100032, query, params, callback,
                type, HttpRequest.HttpMethod.GET));
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:<name>", and the prefix is stripped; for
            // example, "package:a.b" becomes "a.b".
            String pkgName = intent.getDataString();
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }

            if (pkgName.startsWith("package:")) {
                pkgName = pkgName.replace("package:", "");
            }
            final String packageName = pkgName.intern();
            AppBean matchedApp = null;
            // Takes the first app whose custom_info package name equals the broadcast's; an
            // unknown package ends the handling below.
            for (String appId : apps.keySet()) {
                AppBean appBean = apps.get(appId);
                if (appBean.getCustom_info() != null && appBean.getCustom_info() != null
                        && appBean.getCustom_info().getPackage_name() != null
                        && appBean.getCustom_info().getPackage_name().equals(packageName)) {
                    matchedApp = appBean;
                    break;
                }
            }
            if (matchedApp == null) {
                return;
            }

            String action = intent.getAction();
            NativeAppStatus oldStatus = matchedApp.nativeStatus;

            // A newly added package marks the app INSTALLED.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                matchedApp.nativeStatus = NativeAppStatus.INSTALLED;
                // The new status is written on the bean itself; the posted runnable only carries
                // the old and new status to the main thread.
                mainHandler.post(
                        new UpdateNativeStatusRunnable(matchedApp.getApp_id(), oldStatus,
                                matchedApp.nativeStatus, 0));
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // After removal the app falls back to DOWNLOADED while its APK file still exists,
                // and to NONE otherwise; other actions change nothing.
                if (!isApkDownloaded(matchedApp)) {
                    matchedApp.nativeStatus = NativeAppStatus.NONE;
                    mainHandler.post(
                            new UpdateNativeStatusRunnable(matchedApp.getApp_id(), oldStatus,
                                    matchedApp.nativeStatus, 0));
                } else {
                    matchedApp.nativeStatus = NativeAppStatus.DOWNLOADED;
                    mainHandler.post(
                            new UpdateNativeStatusRunnable(matchedApp.getApp_id(), oldStatus,
                                    matchedApp.nativeStatus, 0));
                }
            }
        }
    };
    /**
     * Holds the app id, the old and new status and a speed value for one change; run has no body,
     * so posting it does nothing further.
     */
    private class UpdateNativeStatusRunnable implements Runnable {
        private String appId;
        private NativeAppStatus oldStatus;
        private NativeAppStatus newStatus;
        private Object speed;

        public UpdateNativeStatusRunnable(String appId, NativeAppStatus oldStatus,
                                          NativeAppStatus newStatus, Object speed) {
            this.appId = appId;
            this.oldStatus = oldStatus;
            this.newStatus = newStatus;
            this.speed = speed;
        }

        public void run() {
            // AppStatusListener 没有原生状态变化的回调
        }
    }

    private Map<String, FileDownloader.DownloadListener> downloadListeners = new HashMap<>();

    /**
     * Native install state kept on each AppBean; the receiver here sets only NONE, DOWNLOADED and
     * INSTALLED.
     */
    public enum NativeAppStatus {
        NONE,
        DOWNLOADING,
        DOWNLOADED,
        INSTALLED
    }

}
