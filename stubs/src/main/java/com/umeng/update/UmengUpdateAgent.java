/* Stand-in for the Umeng update SDK (not served): never finds an update, downloads and installs nothing. */
package com.umeng.update;

import android.content.Context;

import java.io.File;

public class UmengUpdateAgent {

    /** Status passed to the listener: 0 would mean "update available"; this stand-in always answers "no update". */
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener listener;
    private static int checks;

    private UmengUpdateAgent() {
    }

    public static void setDefault() {
        listener = null;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    /** How many update checks were asked for (a run can read it). */
    public static int checks() {
        return checks;
    }

    /** Reports "no update" to the listener, if one is set. */
    public static void update(Context context) {
        checks++;
        UmengUpdateListener l = listener;
        if (l != null) {
            l.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }

    public static void silentUpdate(Context context) {
    }

    /** Nothing is ever downloaded. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        return null;
    }

    public static void startInstall(Context context, File apkFile) {
    }
}
