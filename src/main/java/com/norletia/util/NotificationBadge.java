/*
 * Sets or clears an unread-count badge on the launcher icon, choosing the mechanism from
 * Build.MANUFACTURER. On isXiaomi devices the count is set reflectively on the Notification, which
 * is then posted. On isHuawei devices a launcher content provider is called, and on isVivo devices
 * a broadcast is sent. notifyWithBadge returns true only on the isXiaomi path, the only path that
 * posts the notification; when it returns false the notification has not been posted.
 */
package com.norletia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.norletia.im.mo.ABCPushMessage;
import com.norletia.picqas.EDUApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.norletia.common.util.util.ALog;

import java.lang.reflect.Method;

public class NotificationBadge {

    public static boolean notifyWithBadge(Context context, int id, Notification notification, ABCPushMessage messageModel, int number) {
        boolean bool = false;

        if (isXiaomi()) {
            NotificationManager ntyMgr = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyXiaomiBadge(ntyMgr, id, notification, number);
            bool = true;
        } else if (isHuawei()) {
            setHuaweiBadge(context, number);
        } else if (isVivo()) {
            setLauncherBadge(context, number);
        }

        return bool;
    }
    /*
    ** 设置角标
    */
    private static void setLauncherBadge(Context context,int count) {
        // Broadcast carrying the package name, the launch activity's class name and the count, for
        // a launcher that listens for this action.
        Intent badgeIntent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        badgeIntent.putExtra("packageName",context.getPackageName());
        badgeIntent.putExtra("className",context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        badgeIntent.putExtra("notificationNum", count);
        context.sendBroadcast(badgeIntent);
    }

    /**
     * isHuawei devices get a count of 0, and isXiaomi devices have their notifications cleared
     * through MiPushClient; other devices are left unchanged.
     */
    public static void clearBadge() {
        if (isHuawei()) {
            setHuaweiBadge(EDUApplication.getInstance(), 0);
        } else if (isXiaomi()) {
            MiPushClient.clearNotification(EDUApplication.getInstance());
        }
    }

    public static void setHuaweiBadge(Context context, int badgeNumber) {
        try {
            Bundle localBundle = new Bundle();
            final String packageName = context.getPackageName();
            localBundle.putString("package", packageName);
            final String launchClassName = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
            localBundle.putString("class", launchClassName);
            localBundle.putInt("badgenumber", badgeNumber);
            final Uri CONTENT_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            // Calls the provider's "change_badge" method with package, launch class and count. Any
            // exception is logged through ALog and swallowed.
            context.getContentResolver().call(CONTENT_URI, "change_badge", null, localBundle);
        } catch (Exception localException) {
            ALog.e(localException.getMessage());
        }
    }

    private static void notifyXiaomiBadge(NotificationManager ntyMgr, int id, Notification ntyfy, int count) {
        try {
            // Reads the Notification's extraNotification field and invokes setMessageCount on it.
            // Where these are absent, the exception is printed and the notification is still
            // posted below without a count.
            Object extraNotification = ntyfy.getClass().getDeclaredField("extraNotification").get(ntyfy);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ntyMgr.notify(id, ntyfy);
    }

    /**
     * Case-insensitive comparison, so any casing of the manufacturer string matches.
     */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isVivo() {
        return "VIVO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * isXiaomi devices get nothing here, since their count is carried only by a notification
     * posted through notifyWithBadge.
     */
    public static void setBadge(Integer cnt) {
        if (isHuawei()) {
            NotificationBadge.setHuaweiBadge(EDUApplication.getInstance(), cnt);
        } else if (isVivo()) {
            setLauncherBadge(EDUApplication.getInstance(),cnt);
        }
    }
    private static PendingIntent buildContentIntent() {
        Intent intent = new Intent();
        intent.setAction(EDUApplication.getInstance().getPackageName() + ".main");
        intent.setPackage(EDUApplication.getInstance().getPackageName());
        return PendingIntent.getActivity(EDUApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
