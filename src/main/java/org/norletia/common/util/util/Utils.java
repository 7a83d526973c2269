package org.norletia.common.util.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Holds the application context for the helpers of this package. EDUApplication calls init once
 * in onCreate.
 */
public class Utils {

    private static Context sApp;

    public static void init(Context context) {
        sApp = context.getApplicationContext();
    }

    /** The application context given to init, or null before init. */
    public static Context getApp() {
        return sApp;
    }

    /** The app's display metrics, or the system ones before init. */
    static DisplayMetrics getDisplayMetrics() {
        Resources resources = sApp != null ? sApp.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }
}
