/*
 * Reports whether the device has a connected network, and whether the mobile or Wi-Fi network in
 * particular is connected, by asking the system ConnectivityManager. Each call fetches the service
 * through the application context, and no state is kept between calls.
 */
package com.evmera.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * 网络连接是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 判断网络是否连接上
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context, or no active network, gives false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 判断移动网络是否连接上
     * <p/>
     * Manifest.permission.ACCESS_NETWORK_STATE
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobileNetState = NetworkInfo.State.UNKNOWN;
        // Checks only the mobile network type. No info for that type, or any state other than
        // CONNECTED (including CONNECTING), gives false. The context must be non-null here.
        NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobNetInfo != null) {
            mobileNetState = mobNetInfo.getState();
            if (mobileNetState == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断WiFi网络是否连接上
     * <p/>
     * Manifest.permission.ACCESS_NETWORK_STATE
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiNetState = NetworkInfo.State.UNKNOWN;
        // Same test as for mobile, but for the Wi-Fi type. The context must be non-null.
        NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo != null) {
            wifiNetState = wifiNetInfo.getState();
            if (wifiNetState == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

}
