/* Stand-in for the Umeng analytics SDK (not served): records nothing, lets the app run. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** The online config is never fetched, so every parameter reads as "". */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
