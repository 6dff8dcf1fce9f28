/*
 * Checks camera access and runtime permissions, and builds the dialogs shown when permissions are
 * missing. checkPermissions looks up each permission in a static table of minimum SDK levels and
 * asks PermissionChecker only about those the running platform supports. Permission names are
 * turned into user-facing group labels, which are deduplicated and joined. That text fills a
 * dialog whose right button opens this app's system settings page. createSingleButtonDialog is a
 * separate one-button dialog that cannot be cancelled and is built from a custom layout.
 */
package com.prirarix.baselib.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;
import com.prirarix.baselib.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：相机、相册、位置等基础设备检查以及提示
 *
 */
public final class PermissionUtils {

    /**
     * Maps each permission to the minimum SDK level it needs. Permissions missing from the table
     * are always checked, and those whose level is above the running SDK are skipped.
     */
    private static final SimpleArrayMap<String, Integer> minSdkByPermission = new SimpleArrayMap<>(8);
    private static volatile int cachedValue;

    static {
        minSdkByPermission.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        minSdkByPermission.put("android.permission.BODY_SENSORS", 20);
        minSdkByPermission.put("android.permission.READ_CALL_LOG", 16);
        minSdkByPermission.put("android.permission.READ_EXTERNAL_STORAGE", 14);
        minSdkByPermission.put("android.permission.WRITE_EXTERNAL_STORAGE", 14);
        minSdkByPermission.put("android.permission.USE_SIP", 9);
        minSdkByPermission.put("android.permission.WRITE_CALL_LOG", 16);
        minSdkByPermission.put("android.permission.SYSTEM_ALERT_WINDOW", 23);
        minSdkByPermission.put("android.permission.WRITE_SETTINGS", 23);
        minSdkByPermission.put("android.permission.WRITE_CALENDAR", 1);
        cachedValue = -1;
    }


    /**
     * 是否可以使用相机
     */
    public static boolean isCameraAvailable() {
        // Opening the default camera and releasing it at once proves it can be used. A busy or
        // absent camera shows up as an exception, which gives false. Camera.open returns null when
        // there is no back camera, so release then throws.
        try {
            Camera.open().release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasAllPermissions(Context context) {
        return checkPermissions(context,
                new String[]{});

    }

    public static boolean hasPermissions(Context context) {
        return checkPermissions(context,
                new String[]{});
    }

    public static boolean checkAllPermissions(Context context) {
        return checkPermissions(context,
                new String[]{});
    }

    public static boolean verifyPermissions(Context context) {
        return checkPermissions(context,
                new String[]{});
    }

    /**
     * 是否全部允许
     */
    public static boolean allZero(int... grantResults) {
        // An empty result array counts as not granted and returns false. For example, {0, -1}
        // fails on its second entry, because PERMISSION_GRANTED is 0.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查权限
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // Stops at the first required permission that is not granted. For example, on SDK 22,
        // SYSTEM_ALERT_WINDOW maps to 23, so check is false and that permission is passed over. A
        // permission absent from the table gives a null minSdk and is always checked. With no
        // arguments nothing fails, so the result is true.
        for (String permission : permissions) {
            Integer minSdk = minSdkByPermission.get(permission);
            boolean check = (null == minSdk || Build.VERSION.SDK_INT >= minSdk);
            if (check && !isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否具备权限
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        try {
            // PermissionChecker also takes app-op denial into account. Any RuntimeException from
            // the lookup is reported as not granted.
            return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException t) {
            return false;
        }
    }

    /**
     * 弹出是否允许权限，还是禁止
     *
     * @param permissions 请求权限
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        boolean deniedAndAsked = false;
        for (String permission : permissions) {
            // Stops at the first permission for which the system would show a rationale, meaning
            // one the user denied before without choosing not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                deniedAndAsked = true;
                break;
            }
        }
        return deniedAndAsked;
    }

    /**
     * 权限提示文字
     *
     * @param permission 系统对权限的标识
     */
    public static String getPermissionGroupLabel(Context context, String permission) {
        final PackageManager pm;
        String textLabel = "";
        // Resolves the permission to its PermissionInfo, then to its group, and loads the group's
        // localized label. A NameNotFoundException from either lookup leaves the label empty.
        try {
            pm = context.getPackageManager();
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
            final PermissionGroupInfo group = pm.getPermissionGroupInfo(permissionInfo.group, 0);
            textLabel = group.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return textLabel;
    }

    /**
     * 获取多个权限提示语。同时可以是若干个，如相机、位置等。将几个权限返回字符串格式
     */
    public static String getPermissionGroupLabels(Context context, List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        List<String> labels = new ArrayList<>();

        // 去重
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            String permissionLabel = getPermissionGroupLabel(context, permission);
            if (!labels.contains(permissionLabel)) {
                labels.add(permissionLabel);
            }
        }

        // The first label starts the builder, and each later label is appended after a separator
        // string. The last label and the middle labels take separate branches.
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (i == 0) {
                builder = new StringBuilder(label);
            } else {
                if (labels.size() > 1 && i == labels.size() - 1) {
                    //最后一项
                    builder.append("").append(label);
                } else {
                    if (i != labels.size() - 1) {
                        //不是最后一项
                        builder.append("").append(label);
                    }
                }
            }
        }
        return builder.toString();

    }

    /**
     * 一个自定义的弹出框对话框。多个权限。这里设置业务相关内容，如相册、位置等
     *
     * @param permissions 权限列表
     */
    public static Dialog buildPermissionDialog(final Context context, List<String> permissions) {
        // No settings listener is passed, so the settings button only opens the settings page.
        // Cancel also closes the host screen when the context is an Activity.
        String permissionLabels = getPermissionGroupLabels(context, permissions);
        return PermissionUtils.createPermissionDialog(context, permissionLabels, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消时关闭当前界面
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
    }

    /**
     * 生命为Dialog
     *
     * @param permissionGroups   弹出框内容
     * @param settingsListener   跳转设置界面点击按钮
     * @param leftClickListener  关闭点击按钮
     */
    public static Dialog createPermissionDialog(final Context context, String permissionGroups, final View.OnClickListener settingsListener, final View.OnClickListener leftClickListener) {
        String title = context.getString(R.string.permission_tips);
        String msg = context.getString(R.string.permission_msg, permissionGroups);
        String leftStr = context.getString(R.string.cancel);
        String rightStr = context.getString(R.string.permission_go_to_set);
        return new ConfirmDialog(context, title, msg, leftStr, rightStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: URI points the app-details settings screen at this application. The
                // caller's listener runs after that screen has been started.
                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        uri);
                context.startActivity(intent);

                //跳转到设置界面监听
                if (settingsListener != null) {
                    settingsListener.onClick(v);
                }
            }
        });
    }

    public static Dialog createSingleButtonDialog(final Context context, String title, String msg,
                                                  String btnText, final View.OnClickListener settingsListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is created empty and gets its view only after show(). AlertDialog installs
        // its own content when it is first shown, which would replace any layout set before that.
        final AlertDialog dialog = builder.create();
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_center_single_btn,
                null);
        TextView titleView = (TextView) dialogLayout.findViewById(R.id.title);
        TextView messageView = (TextView) dialogLayout.findViewById(R.id.msg);
        Button confirmButton = (Button) dialogLayout.findViewById(R.id.ok);
        // A null title hides the title view, but an empty non-null title is still shown.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(msg)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            // Without a message, the message view is hidden and the title gets a 12 dp bottom
            // margin converted to pixels, for example 24 px at density 2.0.
            lp.bottomMargin = (int) (12 * context.getResources().getDisplayMetrics().density);
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(msg);
        }
        confirmButton.setText(btnText);

        // Back presses and outside taps cannot close the dialog, so the user can leave it only
        // through the button.
        dialog.setCancelable(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is called.
                dialog.dismiss();
                if (null != settingsListener) {
                    settingsListener.onClick(v);
                }
            }
        });

        dialog.show();

        dialog.setContentView(dialogLayout);
        return dialog;
    }
}
