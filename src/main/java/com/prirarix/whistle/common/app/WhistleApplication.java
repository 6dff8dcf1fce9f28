package com.prirarix.whistle.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.crash.CrashGuard;
import com.prirarix.baselib.crash.CrashHandler;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.LanguageUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.TemplateData;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.info.AppInfoHelper;
import com.prirarix.whistle.common.manager.AppCollectionManager;
import com.prirarix.whistle.common.manager.CardCacheManager;
import com.prirarix.whistle.common.manager.GroupListManager;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.manager.ImagePickerManager;
import com.prirarix.whistle.common.manager.LoginStateListener;
import com.prirarix.whistle.common.manager.LineListManager;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.manager.StatusBarManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.push.PushSdkInitializer;

import java.util.Map;

/**
 * The application: holds the signed-in user, the school's cloud config and the managers that the
 * screens share. The user and the config are kept in preferences, so a restart finds them again.
 */
public class WhistleApplication extends BaseApplication {

    /** Whether the app has gone through its start screen in this process. */
    public enum ApplicationStatus {
        STOPPED, RUNNING
    }

    private static final String KEY_USER = "key_current_user";
    private static final String KEY_CLOUD_CONFIG = "key_cloud_config";
    private static final String KEY_SCHOOL_CODE = "key_school_code";

    private static WhistleApplication instance;

    /** The school's cloud config; null until a school has been chosen. */
    public CloudConfig cloudConfig;
    public AppInfoHelper appInfo = new AppInfoHelper();
    public Activity topActivity;
    public ApplicationStatus appStatus = ApplicationStatus.STOPPED;
    public NoticeManager noticeManager;
    public GroupListManager groupListManager;
    public StatusBarManager statusBarManager;
    public LineListManager lineListManager;
    public IMSettingManager imSettingManager;
    public final LocalFileCache localFileCache = new LocalFileCache();
    /** Message templates kept while the app runs. */
    public final TemplateData mTemplateData = new TemplateData();
    public final ImagePickerManager imagePicker = new ImagePickerManager();
    public NativeAppManager nativeAppManager;
    /** Follows the count of collected apps (the app centre's red dot). */
    public AppCollectionManager appStateManager;
    /** The home cards kept on the device. */
    public CardCacheManager cardManager;
    /** Whether the user may publish notices (the home page's "+" menu offers it then). */
    public boolean noticePublishEnabled;
    public String pushToken;
    public String smsUrlFlag = "0";

    private UserBean user;
    private final SelectionManager selectionManager = new SelectionManager();
    private Handler workHandler;
    private int startedActivities;
    private boolean firstLaunch;
    private boolean configLoaded;
    private boolean cloudConfigUpdated;
    private boolean loginPageShown;

    public static WhistleApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashGuard.install(new CrashHandler());
        LanguageUtils.init(this);
        HandlerThread thread = new HandlerThread("whistle-work");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        String config = PreferenceUtils.getString(KEY_CLOUD_CONFIG, "");
        if (!TextUtils.isEmpty(config)) {
            cloudConfig = WhistleUtils.gson.fromJson(config, CloudConfig.class);
        }
        String userJson = PreferenceUtils.getString(KEY_USER, "");
        user = TextUtils.isEmpty(userJson) ? UserBean.getDefaultUser() : WhistleUtils.gson.fromJson(userJson, UserBean.class);
        noticeManager = new NoticeManager(this);
        groupListManager = new GroupListManager(this);
        statusBarManager = new StatusBarManager();
        lineListManager = new LineListManager();
        imSettingManager = new IMSettingManager();
        nativeAppManager = new NativeAppManager(this);
        appStateManager = new AppCollectionManager();
        cardManager = new CardCacheManager();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        ARouter.init(this);
    }

    /** Services that need storage, started once the storage permission is granted. */
    public void initServices() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        PushSdkInitializer.initPush(this);
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    /** The signed-in user, or {@link UserBean#getDefaultUser()} when nobody is signed in. */
    public UserBean getCurrentUser() {
        return user;
    }

    /** Sets the signed-in user; null signs out. */
    public void setUser(UserBean user) {
        this.user = user == null ? UserBean.getDefaultUser() : user;
        PreferenceUtils.putString(KEY_USER, user == null ? "" : WhistleUtils.gson.toJson(user));
        noticeManager.openUserDb();
        if (user == null) {
            noticePublishEnabled = false;
            relayEnabled = false;
        }
    }

    /** Replaces the signed-in user by a copy with the fields that changes has; the login tokens stay. */
    public void mergeIntoUser(Object changes) {
        JsonObject merged = WhistleUtils.gson.toJsonTree(user).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : WhistleUtils.gson.toJsonTree(changes).getAsJsonObject().entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        setUser(WhistleUtils.gson.fromJson(merged, UserBean.class));
    }

    /** The part of the user's jid after the user id: the IM domain of the school. */
    public String getJidSuffix() {
        String jid = user.getJid();
        return jid == null ? "" : jid.substring(jid.indexOf('_') + 1);
    }

    public String getMyUid() {
        return user.getUser_id();
    }

    public boolean isLoggedIn() {
        return user != UserBean.getDefaultUser();
    }

    public String getVerify() {
        return user.getVerify();
    }

    public void setCloudConfig(CloudConfig config) {
        cloudConfig = config;
        PreferenceUtils.putString(KEY_CLOUD_CONFIG, config == null ? "" : WhistleUtils.gson.toJson(config));
        PreferenceUtils.putString(KEY_SCHOOL_CODE, config == null ? "" : config.getDomain());
    }

    public void setConfigLoaded(boolean loaded) {
        configLoaded = loaded;
    }

    public void setCloudConfigUpdated(boolean updated) {
        cloudConfigUpdated = updated;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public void setLoginPageShown(boolean shown) {
        loginPageShown = shown;
    }

    /**
     * Signs out of IM, then of the app; the listener hears the outcome on the main thread.
     */
    public void logout(final Activity activity, final LoginStateListener listener) {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUser(null);
                        listener.onSuccess();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Closes every screen that listens for the close broadcast. */
    public void exitApp() {
        BroadcastUtils.send("com.prirarix.whistle.close_myself", false);
    }

    /** Keeps the push token that a vendor push SDK reported, and tells the server while a user is signed in. */
    public void updatePushToken(String token) {
        pushToken = token;
        if (isLoggedIn()) {
            ApiClient.getInstance().setClientId(user.getStudent_number(), getClientId(), token, null);
        }
    }

    public String getClientId() {
        return PushManager.getInstance().getClientid(this);
    }

    /** The app's language code, for the pages it opens. */
    public String getLanguage() {
        return LanguageUtils.getAppLocaleCode(this);
    }

    public boolean hasDomain() {
        return !TextUtils.isEmpty(getDomain());
    }

    /** The domain of the chosen school, or null before a school is chosen. */
    public String getDomain() {
        return cloudConfig == null ? null : cloudConfig.getDomain();
    }

    /** The domain of the school chosen last, kept across sign-outs. */
    public String getSchoolCode() {
        return PreferenceUtils.getString(KEY_SCHOOL_CODE, "");
    }

    public boolean hasSchoolCode() {
        return !TextUtils.isEmpty(getSchoolCode());
    }

    /** A school edition is bound to its device's school; this build lets the user choose one. */
    public boolean isDeviceBound() {
        return appInfo.isSchoolEdition();
    }

    public boolean isSchoolFixed() {
        return appInfo.isSchoolEdition();
    }

    public boolean hasLoggedIn() {
        return !noticeManager.getAccountList().isEmpty();
    }

    public boolean isLanguageSwitchEnabled() {
        return cloudConfig != null && cloudConfig.isLanguageOpen();
    }

    /**
     * Whether the login screen offers password recovery: the in-app recovery before a school is
     * chosen, then the school's reset page, if it has one.
     */
    public boolean isFindPwdEnabled() {
        return cloudConfig == null || cloudConfig.getApp_cfg().isLocalGround()
                || !TextUtils.isEmpty(cloudConfig.getApp_cfg().getBackPasswordUrl());
    }

    public boolean isInBackground() {
        return startedActivities == 0;
    }

    /** Keeps {@link #topActivity} and the count of visible screens. */
    private final class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            topActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Whether the user may relay notices (a right the school grants). */
    public boolean relayEnabled;

    /** Whether an empty local list of sent notices is to be filled from the server. */
    public boolean needSyncSentNotices = true;
}
