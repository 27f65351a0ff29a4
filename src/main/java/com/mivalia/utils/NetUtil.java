package com.mivalia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtil {

    /**
     * The Wi-Fi name without its quotes, or null when the system does not know it (not connected,
     * or no location permission).
     */
    public static String getSSID(Context context) {
        String ssid = getWifiInfo(context).getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID))
            return null;
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    /**
     * Signal strength of the current Wi-Fi in dBm.
     */
    public static int getRSSI(Context context) {
        return getWifiInfo(context).getRssi();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
