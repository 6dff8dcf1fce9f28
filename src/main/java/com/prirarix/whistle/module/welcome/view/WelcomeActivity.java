/*
 * Runs the app's splash screen. It first asks for external storage permission, and only after the
 * grant does it start services, show a cached school background with logo and text images if there
 * is one, and move on. checkCrashLogs may then offer to wipe the app's root directory when crashes
 * have piled up. After that, initEnvironment makes sure the storage directories exist and picks
 * the next screen: a guide, the login flow, a school picker or the main page, depending on the
 * guide flag, the stored session and the cloud config. Every hand-off goes through the shared
 * main-thread handler, which starts the next activity and finishes this one a second later, so a
 * back press clears any pending step.
 */
package com.prirarix.whistle.module.welcome.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirarix.baselib.crash.CrashReporter;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.permission.PermissionUtils;
import com.prirarix.baselib.util.ActivityUtils;
import com.prirarix.baselib.util.SdCardUtils;
import com.prirarix.baselib.widget.ConfirmDialog;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.ApiWrapper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.AppUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class WelcomeActivity extends PermissionActivity {

    /**
     * Views and cached URLs for the optional school-branded splash; they are only filled in when
     * the background image is already in the image loader's disk cache.
     */
    private ImageView welcomeImage;
    private String bgUrl;
    ImageView iconImage;
    ImageView txtImage;
    String logoUrl;
    String txtUrl;
    /**
     * Set only when a background URL is stored; the load listener reuses it to check whether the
     * logo and text images are cached.
     */
    DiskCache diskCache;
    View contentView;
    WhistleApplication app;
    /**
     * Set when storage permission is granted and used only for the total-time log in onDestroy; it
     * stays 0 if the grant never happens.
     */
    long startTime = 0;
    /**
     * Filled from WhistleUtils.isTrue() on grant; initEnvironment goes to GuideActivity when this
     * is false and runs the session and config checks when it is true.
     */
    private boolean needGuide = false;
    /**
     * Set when the user is sent to the app's system settings page, so the next onResume asks for
     * storage permission again.
     */
    boolean resumeFromSettings = false;

    /**
     * Shared main-looper handler for every delayed navigation and finish step, so onBackPressed
     * can cancel all of them at once.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar and lets the layout extend beneath it for a full-screen splash.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        app = (WhistleApplication) getApplicationContext();
        // Registers this activity as the app's top activity before the permission flow, which
        // later compares app.topActivity against this instance.
        app.topActivity = this;
        // All further startup work waits for the permission callback, so nothing beyond the window
        // flags happens if the permission is never granted.
        requestStoragePermission();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops every pending runnable on the shared handler, including queued startActivity and
        // finish steps, so leaving the splash does not launch the next screen afterwards. The
        // SD-card error dialog is posted on a separate handler and is not cleared here.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs only for a signed-in user (not the default user). If five or more crash files from the
     * last 30 minutes exist, it shows a non-cancelable dialog whose two buttons both lead on to
     * initEnvironment, one of them after deleting the root directory. Otherwise it calls
     * initEnvironment at once.
     */
    final void checkCrashLogs() {
        boolean needCheckError = false;
        if (app.getCurrentUser() != UserBean.getDefaultUser()) {
            CrashReporter.getInstance();
            String filePath = CrashReporter.getCrashDirectory();
            File crashFileDir = new File(filePath);
            if (crashFileDir.exists()) {
                // Only crash files written within the last 30 minutes are counted
                final Date date = new Date(System.currentTimeMillis() - 30 * 60 * 1000);
                // Crash file names are expected to be "crash-<epoch millis>.cr". For example,
                // "crash-1000.cr" is reduced to 1000 and compared with the cut-off date.
                FileFilter filter = new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // Both replace calls strip every occurrence, not only the prefix and
                        // suffix, and any other file name that is not then a plain number is
                        // rejected by the catch below.
                        String name = pathname.getName().replace("crash-", "").replace(".cr", "");
                        try {
                            Long number = Long.parseLong(name);
                            Date date2 = new Date(number);
                            return date2.after(date);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // Files whose stripped name does not parse as a long are left out of
                            // the count.
                            return false;
                        }
                    }
                };

                File[] crashfiles = crashFileDir.listFiles(filter);
                // listFiles returns null on an I/O error, so that case counts as no recent
                // crashes. With 4 recent files the check passes and startup continues without the
                // dialog.
                if (crashfiles != null && crashfiles.length >= 5) {
                    WhistleUtils.showConfirmDialog(WelcomeActivity.this, "提示", getString(R.string.hint_always_crash),
                            getString(R.string.ignore), getString(R.string.full_blood_resurrection), false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initEnvironment();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Deletes the whole app root directory before carrying on;
                                    // initEnvironment then recreates the root, cache and .nomedia
                                    // directories.
                                    WhistleUtils.deleteDir(WhistleUtils.getRootDirPath());
                                    initEnvironment();
                                }
                            }, 0);
                    // Marks that the dialog now owns the continuation, so the direct call to
                    // initEnvironment below is skipped and startup resumes only from a dialog
                    // button.
                    needCheckError = true;
                }
            }
            if (needCheckError) return;
        }
        initEnvironment();
    }


    /**
     * Checks external storage and creates the app directories. If storage is missing, it shows
     * error dialog 1 and stops. Otherwise it posts the routing step, which copies the launch
     * intent's extras (and VIEW data) into a new intent and sends it to the screen chosen from the
     * guide flag, the session state and the cloud config.
     */
    final void initEnvironment() {
        boolean result = true;
        LogUtils.debug("WelcomeActivity", "initEnviroment enter");
        boolean isSDCardExit = true;
        LogUtils.debug("WelcomeActivity", "checkSDCard enter");
        if (!SdCardUtils.isAvailable()) {
            isSDCardExit = false;
        } else {
            // Makes sure the root directory, the cache directory and a ".nomedia" entry under the
            // root exist; mkdirs results are not checked.
            String tmpPath = WhistleUtils.getRootDirPath() + "/";
            File rootDir = new File(tmpPath);
            if (!rootDir.exists()) rootDir.mkdirs();
            File cacheDir = new File(WhistleUtils.getCacheDirPath());
            if (!cacheDir.exists()) cacheDir.mkdirs();
            // ".nomedia" is created as a directory rather than a file; its presence in the folder
            // is what media scanners look for.
            File noMediaDir = new File(tmpPath + ".nomedia");
            if (!noMediaDir.exists()) noMediaDir.mkdirs();
            LogUtils.debug("WelcomeActivity", "checkSDCard leave");
        }
        if (!isSDCardExit) {
            final Bundle bundle = new Bundle();
            // Error code 1 makes onCreateDialog show the "sdcard not available" message, whose OK
            // button just finishes the activity; code 2 would also end the process.
            bundle.putInt("errorCode", 1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Uses the legacy managed-dialog API, so the Bundle is passed through to
                    // onCreateDialog(int, Bundle).
                    showDialog(1, bundle);
                }
            });
            result = false;
            LogUtils.debug("WelcomeActivity", "initEnviroment leavel, checkSDCard return false, so result is false");
        } else {
            LogUtils.debug("WelcomeActivity", "initEnviroment leavel, result is true");
        }

        if (result) {
            handler.postDelayed(new Runnable() {
                @Override
                @SuppressLint("CheckResult")
                public void run() {
                    final Intent intent = new Intent();
                    // Carries all extras of the launch intent over to the next screen.
                    intent.putExtras(getIntent());
                    // A deep-link VIEW intent keeps its data URI and action, so the target
                    // activity can handle the link.
                    if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                        intent.setData(getIntent().getData());
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                    // When needGuide is false, the guide screen is opened and all login and config
                    // checks below are skipped.
                    if (!needGuide) {
                        intent.setClass(WelcomeActivity.this, GuideActivity.class);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each navigation step follows the same pattern: start the target
                                // with a fade transition, then finish this activity one second
                                // later on the shared handler, which a back press within that
                                // second cancels.
                                startActivity(intent);
                                overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            }
                        }, 0);
                    } else {
                        // A stored user is discarded when the "is_ease_used" preference is false
                        // or missing.
                        if (app.getCurrentUser() != UserBean.getDefaultUser()
                                && !PreferenceUtils.getBoolean("is_ease_used", false)) {
                            app.setUser(null);
                        }

                        // A stored user without a session key is also discarded; after either
                        // reset, getCurrentUser is expected to return the default user and the
                        // not-logged-in branch below runs.
                        if (app.getCurrentUser() != UserBean.getDefaultUser()
                                && TextUtils.isEmpty(app.getCurrentUser().getSkey())) {
                            app.setUser(null);
                        }

                        if (app.getCurrentUser() == UserBean.getDefaultUser()) {
                            // Not logged in: a device-bound install looks up its school by device
                            // id, an install with a stored school code fetches that school's
                            // config, and any other install goes to a school selection screen. The
                            // first two paths end at LoginActivity.
                            if (app.isDeviceBound()) {
                                String deviceId = WhistleUtils.getDeviceId(app);
                                intent.setClass(WelcomeActivity.this, LoginActivity.class);
                                ApiClient.getInstance().getSchoolInfo(deviceId, new ResponseCallback() {
                                    @Override
                                    public void onResponse(HttpResponse2 response) {
                                        DataObject object = (DataObject) response.data;
                                        if (object.isOk()) {
                                            GetSchoolCloudConfigResultBean resultBean = (GetSchoolCloudConfigResultBean) object.getData();
                                            // Uses the first item of the response's item list as
                                            // the app's cloud config and marks the config as
                                            // loaded before navigating.
                                            app.setCloudConfig(resultBean.getItems().get(0));
                                            app.setConfigLoaded(true);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    }, 1000);
                                                }
                                            }, 0);
                                        } else {
                                            String error = object.getMsg();
                                            LogUtils.debug("WelcomeActivity", "fetch cloud config failed, the reason is " + error);
                                            // When the lookup fails, a non-cancelable tip dialog
                                            // is shown; its button finishes the activity and
                                            // clears the first-launch flag, without navigating
                                            // anywhere.
                                            WhistleUtils.showTipDialog(WelcomeActivity.this, R.string.tips, R.string.fetch_cloud_config_failed,
                                                    R.string.ok_ok, false, new ContinuousClickListener() {
                                                        @Override
                                                        public void onContinuousClick(View v) {
                                                            finish();
                                                            app.setFirstLaunch(false);
                                                        }
                                                    });
                                        }
                                    }
                                });
                            } else if (app.hasSchoolCode()) {
                                // Navigation to LoginActivity happens for any emitted value; the
                                // emitted object is not inspected here.
                                ApiWrapper.fetchSchoolCloudConfig(app.getSchoolCode()).subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object ordinalObject) throws Exception {
                                        intent.setClass(WelcomeActivity.this, LoginActivity.class);

                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                }, 1000);
                                            }
                                        }, 0);
                                    }
                                });
                            } else {
                                try {
                                    // The school picker class is looked up by name at runtime; on
                                    // ClassNotFoundException the stack trace is printed and the
                                    // intent is started with no class set.
                                    Class schoolClass = Class.forName("com.weishao.school.activity.SelectSchoolActivity");
                                    intent.setClass(WelcomeActivity.this, schoolClass);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000);
                                    }
                                }, 0);
                            }
                        } else {
                            // Logged in: without a cloud config, the user goes straight to
                            // MainActivity. With a config, its domain is used as the school code
                            // to refresh the config before entering.
                            CloudConfig config = app.cloudConfig;
                            if (config == null) {
                                intent.setClass(WelcomeActivity.this, MainActivity.class);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000);
                                    }
                                }, 0);
                            } else {
                                final String schoolCode = config.getDomain();
                                LogUtils.debug("WelcomeActivity", "start auto login schoolCode: " + schoolCode);
                                // Two calls in sequence: the Hystrix config request runs first,
                                // and its result is ignored by flatMap, which then fetches the
                                // school cloud config for the saved domain.
                                ApiWrapper.getHystrixConfig().flatMap(new Function() {
                                    @Override
                                    public Object apply(Object dataObject) throws Exception {
                                        return ApiWrapper.fetchSchoolCloudConfig(schoolCode);
                                    }
                                }).subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object result) throws Exception {
                                        DataObject ordinalObject = (DataObject) result;
                                        // Whether app.cloudConfig is set once the fetch emits
                                        // decides the route; the emitted DataObject is only read
                                        // for the error message and status.
                                        if (app.cloudConfig != null) {
                                            intent.setClass(WelcomeActivity.this, MainActivity.class);

                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    }, 1000);
                                                }
                                            }, 0);
                                        } else {
                                            LogUtils.error("WelcomeActivity", "get school config failed:  " + ordinalObject.getMsg());
                                            // The failure dialog appears only if the response is
                                            // also not OK; otherwise the error is logged and the
                                            // splash stays open.
                                            if (!ordinalObject.isOk()) {
                                                WhistleUtils.showTipDialog(WelcomeActivity.this, R.string.tips, R.string.fetch_cloud_config_failed,
                                                        R.string.ok_ok, false, new ContinuousClickListener() {
                                                            @Override
                                                            public void onContinuousClick(View v) {
                                                                finish();
                                                                app.setFirstLaunch(false);
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Clears the flag before asking again, so only the first resume after visiting settings
        // triggers a new permission request.
        if(resumeFromSettings) {
            resumeFromSettings = false;
            requestStoragePermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        // args is the Bundle passed by showDialog. For example, code 1 from initEnvironment gives
        // the "not available" message and OK only finishes. Code 2 gives the "mkdir busy" message
        // and OK also calls System.exit(1).
        final int errorCode = args.getInt("errorCode");
        String title = this.getString(R.string.error);
        String message = "";
        if (errorCode == 2) {
            message = getString(R.string.sdcard_mkdir_busy);
        } else {
            message = getString(R.string.sdcard_not_available);
        }
        // Not cancelable, so the only way out is the OK button, which always finishes the
        // activity.
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                if (errorCode == 2) {
                    System.exit(1);
                }
            }
        }).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the time from the permission grant to destruction; if the grant never happened,
        // startTime is 0 and the figure is the raw current epoch time in milliseconds.
        LogUtils.debug("WelcomeActivity", "onDestroy enter" + "     total time : " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Asks for read and write external storage. On grant, it runs the startup sequence. On denial,
     * or when the user chose not to be asked again, it shows a dialog that either exits the app or
     * opens this app's system settings page.
     */
    private void requestStoragePermission() {
        requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // Application services and default directories are set up only after storage
                // access is granted.
                app.initServices();
                SdCardUtils.createDefaultDirs();
                needGuide = WhistleUtils.isTrue();
                startTime = System.currentTimeMillis();
                MobclickAgent.updateOnlineConfig(WelcomeActivity.this);
                LogUtils.debug("WelcomeActivity", "WelcomeActivity onCreate enter");
                StatisticsUtils.onEvent(WelcomeActivity.this, "014");
                Activity topActivity = app.topActivity;
                // FLAG_ACTIVITY_BROUGHT_TO_FRONT on the launch intent means an existing task was
                // brought forward rather than a fresh start.
                boolean isOpenFromComponent = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
                // The splash continues only when it was not brought to front and the app is in the
                // foreground, or this activity is the recorded top activity, or that top activity
                // is destroyed. Any other case falls through to the finish branch below.
                if (!isOpenFromComponent && (!app.isInBackground() || WelcomeActivity.this == topActivity
                        || topActivity.isDestroyed())) {
                    app.setFirstLaunch(true);
                    app.appStatus = WhistleApplication.ApplicationStatus.RUNNING;
                    // The school branding URLs are read from the "welcome_image_path" preferences;
                    // empty strings mean no image of that kind.
                    SharedPreferences prefs = getSharedPreferences("welcome_image_path", 0);
                    bgUrl = prefs.getString("school_url_bg", "");
                    logoUrl = prefs.getString("school_url_logo", "");
                    txtUrl = prefs.getString("school_url_txt", "");
                    boolean needBgDowmload = false;
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // The flag is set only when the background image file already exists in the
                    // disk cache, so the branded layout is never shown for an image that still has
                    // to be downloaded.
                    if (!TextUtils.isEmpty(bgUrl)) {
                        diskCache = imageLoader.getDiskCache();
                        if ((null != diskCache.get(bgUrl)) && diskCache.get(bgUrl).exists()) {
                            needBgDowmload = true;
                        }
                    }

                    // setContentView is called only in this branch, so without a cached background
                    // no layout is set and the activity goes straight to checkCrashLogs.
                    if (needBgDowmload) {
                        // A failure while inflating the layout is logged and swallowed; the
                        // findViewById calls below still run.
                        try {
                            setContentView(R.layout.welcome_layout);
                        } catch (Throwable e) {
                            LogUtils.debug("mq", "WelcomeActivity setContentView occurred error");
                            e.printStackTrace();
                        }

                        contentView = findViewById(R.id.rl_act_welcome_content);
                        welcomeImage = (ImageView) findViewById(R.id.welcome_image);
                        iconImage = (ImageView) findViewById(R.id.iv_welcome_icon);
                        txtImage = (ImageView) findViewById(R.id.iv_welcome_txt);
                        // RGB_565 and power-of-two down-sampling reduce the bitmap's memory use;
                        // bgOption shows the background without animation.
                        DisplayImageOptions bgOption = new DisplayImageOptions.Builder()
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                .cacheInMemory(true)
                                .build();
                        final long curTime = System.currentTimeMillis();


                        // Same options plus a 500 ms fade-in, used for the logo and text images.
                        final DisplayImageOptions option = new DisplayImageOptions.Builder()
                                .cloneFrom(bgOption)
                                .displayer(new FadeInBitmapDisplayer(500))
                                .build();
                        ImageLoader.getInstance().displayImage(bgUrl, welcomeImage, bgOption, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                LogUtils.debug("mq", "decode time : " + (System.currentTimeMillis() - curTime));
                                // The logo and text images are shown only after the background has
                                // loaded, and only if their files are in the disk cache as well.
                                if (!TextUtils.isEmpty(logoUrl) && diskCache.get(logoUrl) != null && diskCache.get(logoUrl).exists()) {
                                    ImageLoader.getInstance().displayImage(logoUrl, iconImage, option);
                                }

                                if (!TextUtils.isEmpty(txtUrl) && diskCache.get(txtUrl) != null && diskCache.get(txtUrl).exists()) {
                                    ImageLoader.getInstance().displayImage(txtUrl, txtImage, option);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                        // Holds the branded splash on screen for 1.5 seconds before the crash
                        // check and routing start; this runnable is also cleared by a back press.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkCrashLogs();
                            }
                        }, 1500);
                    } else {
                        checkCrashLogs();
                    }
                } else {
                    // Only diagnostic state for the log line below: whether the recorded top
                    // activity is destroyed, and the brought-to-front bit.
                    String isDestoryed = (topActivity == null) ? "" : "" + app.topActivity.isDestroyed();
                    int isFlagSet = getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
                    LogUtils.debug("WelcomeActivity", "welcome activity will be finish ! " +
                            "current activity : " + app.topActivity + " -- " + isDestoryed + "---- flag: " + isFlagSet);

                    // When this splash is not kept, a VIEW deep link is handed to
                    // AppUtils.handleViewIntent before finishing, so the link still reaches the
                    // app.
                    if ("android.intent.action.VIEW".equals(getIntent().getAction())){
                        AppUtils.handleViewIntent(getIntent());
                    }
                    finish();
                }

            }

            @Override
            public void onDenied(Context context, List<String> deniedPerms) {
                String title = getString(R.string.tips);
                // The message names the permission groups that were refused.
                String message = getString(R.string.permission_storage_msg, PermissionUtils.getPermissionGroupLabels(WelcomeActivity.this, deniedPerms));
                String cancel = getString(R.string.cancel);
                String ok = getString(R.string.go_to_set);
                new ConfirmDialog(WelcomeActivity.this, title, message, cancel, ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel exits the whole app, since startup cannot go on without storage
                        // access.
                        ActivityUtils.exitApp(WelcomeActivity.this);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri packageURI = Uri.parse("package:" + getPackageName().toString());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                        // Set after the settings screen is opened, so onResume asks for the
                        // permission again when the user comes back.
                        resumeFromSettings = true;
                    }
                }).show();
            }

            @Override
            public boolean onNeverAsk(List<String> deniedPerms) {
                String title = getString(R.string.tips);
                String message = getString(R.string.permission_storage_msg, PermissionUtils.getPermissionGroupLabels(WelcomeActivity.this, deniedPerms));
                String cancel = getString(R.string.cancel);
                String ok = getString(R.string.go_to_set);
                new ConfirmDialog(WelcomeActivity.this, title, message, cancel, ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.exitApp(WelcomeActivity.this);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri packageURI = Uri.parse("package:" + getPackageName().toString());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                        resumeFromSettings = true;
                    }
                }).show();
                return true;
            }
        });
    }
}
