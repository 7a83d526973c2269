/*
 * Counts started minus stopped activities to tell the application whether it has gone to the
 * background, and reports page start, resume, pause and page end of each activity to the Umeng
 * analytics agent.
 */
package com.norletia.chat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norletia.picqas.EDUApplication;
import com.umeng.analytics.MobclickAgent;

import org.norletia.common.util.util.ALog;

/**
 * 监听是否切换到后台
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private final static String TAG = "ActivityLifecycleListen";
    /**
     * Activities started and not yet stopped; only a stop that brings it to 0 marks the app as
     * background.
     */
    private int refCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MobclickAgent.onPageStart(activity.getClass().getName());
        ALog.dTag(TAG, "onActivityCreated", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        refCount++;
        EDUApplication.getInstance().setAppGoBackGround(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ALog.dTag(TAG, "onActivityResumed", activity);
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ALog.dTag(TAG, "onActivityPaused", activity);
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        refCount--;
        // For example, two activities started and one stopped leaves 1, so the app stays
        // foreground; stopping the last reaches 0 and sets background.
        if (refCount == 0) {
            EDUApplication.getInstance().setAppGoBackGround(true);
        } else {
            EDUApplication.getInstance().setAppGoBackGround(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ALog.dTag(TAG, "onActivityDestroyed", activity);
        MobclickAgent.onPageEnd(activity.getClass().getName());
    }
}
