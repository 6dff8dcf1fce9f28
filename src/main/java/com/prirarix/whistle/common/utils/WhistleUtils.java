package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.prirarix.baselib.util.SdCardUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.module.browser.view.InnerBrowser;

import java.io.File;

/**
 * App-wide helpers: dialogs, the soft keyboard, network state, the app's folders and version.
 */
public final class WhistleUtils {
    public static final Gson gson = new Gson();

    private WhistleUtils() {
    }

    public static Gson getGson() {
        return gson;
    }

    /** Start switch read by the start screen; this build always passes it. */
    public static boolean isTrue() {
        return true;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The root of the shared storage, where saved pictures go. */
    public static String getStorageDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** A file:// Uri for the file, as image loaders and the media scanner take it. */
    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }

    public static String getRootDirPath() {
        return SdCardUtils.getAppDirectory();
    }

    public static String getCacheDirPath() {
        return getRootDirPath() + "/cache";
    }

    public static String getLocalDirPath() {
        return getRootDirPath() + "/local";
    }

    /** Where the APK downloaded from a URL is kept, or "" for no URL. */
    public static String getApkFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return getRootDirPath() + "/apk/" + Uri.parse(url).getLastPathSegment();
    }

    /** Deletes a file or a folder with everything in it. */
    public static void deleteDir(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        file.delete();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the network is up; when it isn't and showToast is set, says so. */
    public static boolean checkNetwork(Context context, boolean showToast) {
        boolean available = isNetworkAvailable(context);
        if (!available && showToast) {
            MessageToast.showNetworkUnavailable(context);
        }
        return available;
    }

    /** Whether the network is up; when it isn't, the loading view shows the network error and its retry. */
    public static boolean checkNetworkAvailable(Context context, WhistleLoadingView loadingView) {
        boolean available = isNetworkAvailable(context);
        if (!available && loadingView != null) {
            loadingView.setState(WhistleLoadingView.STATE_NETWORK_ERROR);
        }
        return available;
    }

    public static boolean isChatOpen() {
        CloudConfig config = WhistleApplication.getInstance().cloudConfig;
        return config != null && config.isChatOpen();
    }

    /** Shows (true) or hides the status bar over the activity's window. */
    public static void showWindowFlag(Activity activity, boolean show) {
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideSoftInput(Context context) {
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens a page in the app's browser. */
    public static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            context.startActivity(new Intent(context, InnerBrowser.class).putExtra("url", url));
        }
    }

    /**
     * Opens the chat with a service account (such as the "admin" robot); head is the account's
     * default look ("boy"). The chat screen is named, not linked, so this class does not pull the
     * chat module in.
     */
    public static void openServiceChat(Activity activity, String uid, String name, String head, boolean isService) {
        Intent intent = new Intent().setClassName(activity, "com.prirarix.whistle.module.chat.view.ChatActivity");
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("key_is_for_service", isService);
        activity.startActivity(intent);
    }

    /** Opens the school's privacy page, or its user agreement. */
    public static void openAgreementPage(Context context, boolean privacy) {
        CloudConfig config = WhistleApplication.getInstance().cloudConfig;
        if (config != null) {
            openUrl(context, privacy ? config.getApp_cfg().getPrivacy_url() : config.getApp_cfg().getProtocol_url());
        }
    }

    /** Keeps another user's details, as the server last sent them. */
    public static void saveUser(UserBean user) {
        if (user != null) {
            WhistleApplication.getInstance().noticeManager.cacheUserInfo(user.getUser_id(), user);
        }
    }

    public static void saveApp(AppBean app) {
        if (app != null) {
            WhistleApplication.getInstance().noticeManager.saveAppInfo(app.getApp_id(), app);
        }
    }

    public static Dialog showLoadingDialog(Activity activity, String message, Boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static Dialog showTipDialog(Activity activity, int title, int message, int button, boolean cancelable,
                                       View.OnClickListener listener) {
        return showTipDialog(activity, activity.getString(title), activity.getString(message),
                activity.getString(button), cancelable, listener);
    }

    /** A dialog with one button. */
    public static Dialog showTipDialog(Activity activity, String title, String message, String button, boolean cancelable,
                                       View.OnClickListener listener) {
        return showConfirmDialog(activity, title, message, null, button, cancelable, null, listener, 0);
    }

    public static Dialog showAlertDialog(Activity activity, int title, int message, int button, boolean cancelable,
                                         View.OnClickListener listener) {
        return showTipDialog(activity, title, message, button, cancelable, listener);
    }

    /**
     * A dialog with a left and a right button (the left one is left out when its text is null);
     * each button closes the dialog, then runs its listener.
     */
    public static Dialog showConfirmDialog(Activity activity, String title, String message, String leftText,
                                           String rightText, boolean cancelable, final View.OnClickListener left,
                                           final View.OnClickListener right, int theme) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(rightText, new ButtonListener(right));
        if (leftText != null) {
            builder.setNegativeButton(leftText, new ButtonListener(left));
        }
        return builder.show();
    }

    /** Hands a dialog button's click to a view listener, with the button as its view. */
    private static final class ButtonListener implements DialogInterface.OnClickListener {
        private final View.OnClickListener listener;

        ButtonListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        }
    }

    /** A dialog button listener that only needs the OK button. */
    public abstract static class OnAlertDialogClick implements View.OnClickListener {
        public abstract void onOkButtonClick();

        @Override
        public void onClick(View v) {
            onOkButtonClick();
        }
    }

    /** Where files attached to notices are downloaded to. */
    public static String getDownloadDir() {
        return getRootDirPath() + "/download";
    }

    /** The local name of a notice's file: the message id keeps equal names of two notices apart. */
    public static String getDownloadFileName(String name, String msgId) {
        return msgId + "_" + name;
    }

    /** Where a copy of an image from this URL is kept on this device (images the user sent). */
    public static String getLocalImagePath(String url) {
        return getLocalDirPath() + "/images/" + url.substring(url.lastIndexOf('/') + 1);
    }

    /** Opens the user's card; hideUserInfo 1 hides their contact details. */
    public static void openUserDetail(Context context, UserBean user, int hideUserInfo) {
        Intent intent = new Intent(context, com.prirarix.whistle.module.contact.view.UserDetailInfoActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("hide_user_info", hideUserInfo);
        context.startActivity(intent);
    }

    /** Whether the activity can still show things (not finishing or destroyed). */
    public static boolean isContextAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Opens the one-to-one chat with the user of this IM id. */
    public static void startChat(Context context, String jid, String name, String sex) {
        Intent intent = new Intent().setClassName(context, "com.prirarix.whistle.module.chat.view.ChatActivity");
        intent.putExtra("uid", jid);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /** Opens the chat of an IM group (chatType 2). */
    public static void startGroupChat(Context context, String groupId) {
        Intent intent = new Intent().setClassName(context, "com.prirarix.whistle.module.chat.view.ChatActivity");
        intent.putExtra("uid", groupId);
        intent.putExtra("chatType", 2);
        context.startActivity(intent);
    }

    /** The flag drawn after a teacher's name. */
    public static com.mikepenz.iconics.typeface.IIcon getTeacherIcon(Context context) {
        return com.prirarix.baselib.widget.WhistleIconFont.Icon.ico_teacher_flag;
    }

    /**
     * A row of a user card: icon and value; a "celphone" or "landline" row with showCall dials the
     * number when tapped, an "email" row writes a mail.
     */
    public static View createContactItemView(final Context context, android.graphics.drawable.Drawable icon,
                                             final String value, final String type, boolean showCall) {
        android.widget.TextView view = (android.widget.TextView) View.inflate(context,
                com.prirarix.whistle.R.layout.item_user_detail_contact, null);
        icon.setBounds(0, 0, DensityUtils.dp2px(context, 20), DensityUtils.dp2px(context, 20));
        view.setCompoundDrawables(icon, null, null, null);
        view.setText(value);
        if (showCall || "email".equals(type)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity("email".equals(type) ? new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value))
                            : new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value.split(" ")[0])));
                }
            });
        }
        return view;
    }

    /** The version name without a build suffix, e.g. "6.4.0" for "6.4.0-beta". */
    public static String getTrimmedVersionName(Context context) {
        return getAppVersionName(context).split("[- ]")[0];
    }

    /** Whether a user is signed in; when not and showHint is set, says so. */
    public static boolean checkLogin(Context context, boolean showHint) {
        boolean loggedIn = WhistleApplication.getInstance().isLoggedIn();
        if (!loggedIn && showHint) {
            MessageToast.createWithResId(context, com.prirarix.whistle.R.string.login_first, 0).show();
        }
        return loggedIn;
    }

    /** Signs out, forgets the school and starts again at the welcome screen. */
    public static void logoutToWelcome(Activity activity) {
        WhistleApplication app = WhistleApplication.getInstance();
        app.setUser(null);
        app.setCloudConfig(null);
        Intent intent = new Intent(activity, com.prirarix.whistle.module.welcome.view.WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Opens the school's page for binding a phone number. */
    public static void startBindPhone(Activity activity, boolean fromLogin) {
        CloudConfig config = WhistleApplication.getInstance().cloudConfig;
        if (config != null) {
            openUrl(activity, config.getApp_cfg().getBind_phone_url());
        }
    }

    /** Hides the middle of a mobile number: "13812345678" gives "138****5678". */
    public static String formatPhoneNumber(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** As above, with callbacks that get the clicked button. */
    public static Dialog showConfirmDialog(Activity activity, String title, String message, String leftText,
                                           String rightText, boolean cancelable, final SimpleCallback left,
                                           final SimpleCallback right, int theme) {
        return showConfirmDialog(activity, title, message, leftText, rightText, cancelable,
                left == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        left.onResult(v);
                    }
                }, right == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        right.onResult(v);
                    }
                }, theme);
    }

    /** A business system as an app (id, name, icon and url), to open it the way apps open. */
    public static AppBean toAppBean(com.prirarix.whistle.common.entity.BusinessAppBean business) {
        com.google.gson.JsonObject app = new com.google.gson.JsonObject();
        app.addProperty("app_id", business.getId());
        app.addProperty("app_name", business.getName());
        app.addProperty("icon", business.getIcon_uri());
        app.addProperty("url", business.getUrl());
        return gson.fromJson(app, AppBean.class);
    }
}
