/*
 * Reports whether a package is installed by looking up its PackageInfo through the application's
 * PackageManager.
 */
package com.prirarix.whistle.common.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 传入APP包名参数, 判断该App是否已安装
 *
 */
public final class AppInstallChecker {

    public static boolean isPackageInstalled(Application application, String packageName) {
        boolean installed;
        PackageManager pckManager = application.getPackageManager();
        try {
            PackageInfo packageInfo = pckManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            installed = (packageInfo != null);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package arrives as this exception, not a null result, so this is the
            // usual not-installed path.
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }
}
