/*
 * Reports whether the foreground task's top activity belongs to this app and has the exact class
 * name packageName + "." + cmdName, logging that class name through Debug.e on a match.
 */
package com.norletia.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.norletia.picqas.util.Debug;

public class TopActivityChecker {


    public boolean isTopActivity(Context context, String cmdName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = context.getPackageName();

        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
        // Example: package p with cmdName "Main" matches only p.Main; the same class name under
        // another package returns false.
        if (cn.getPackageName().equals(packageName) && cn.getClassName().equals(packageName + "." + cmdName)) {
            Debug.e("current activity is ", cn.getClassName());
            return true;
        } else {
            return false;
        }
    }
}
