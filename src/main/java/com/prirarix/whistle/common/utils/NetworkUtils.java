package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * The device's Wi-Fi address and access point, which message records are sent with.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static WifiInfo wifiInfo() {
        WifiManager wifi = (WifiManager) WhistleApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    /** The Wi-Fi IPv4 address as a.b.c.d, or "" without Wi-Fi. */
    public static String getIpAddress() {
        WifiInfo info = wifiInfo();
        if (info == null) {
            return "";
        }
        int ip = info.getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** Whether the active network is mobile data, where a download costs the user. */
    public static boolean isMobileNetwork(Context context) {
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.getType() == android.net.ConnectivityManager.TYPE_MOBILE;
    }

    public static String getBssid() {
        WifiInfo info = wifiInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }
}
