/*
 * Keeps one process-wide stack of activities in the order they were added, and keeps
 * MessageObservable's observer set in step with it. addActivity pushes an activity and registers
 * it as an Observer, and removeActivity unregisters it and takes it off the stack. currentActivity
 * reads the top, and finishAllActivities drains the stack from the top down. Each activity passed
 * in must implement java.util.Observer, because it is cast to one.
 */
package com.norletia.base;

import android.app.Activity;

import java.util.Observer;
import java.util.Stack;

/**
 * 
 * activity 管理类：提供栈的push/remove接口
 * 
 */
public class ActivityStackManager  {

    private final String tag = getClass().getSimpleName();
    private final boolean initialized = false;
    private static ActivityStackManager instance;
    /**
     * Static, so every caller shares the same stack; addActivity creates it lazily on the first
     * push.
     */
    private static Stack<Activity> activityStack;


    private ActivityStackManager() {
    }


    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }




    /**
     * 从栈中删除一个Activity
     *
     * @param activity Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            // Unregistering before removal stops a closed activity from receiving further
            // MessageObservable broadcasts.
            MessageObservable.getInstance().deleteObserver((Observer) activity);
            activityStack.remove(activity);
        }
    }

    /**
     * 添加一个Activity到栈
     *
     * @param activity Activity
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.push(activity);
        MessageObservable.getInstance().addObserver((Observer) activity);
    }



    /**
     * 当前的activity（栈顶）
     *
     * @return Activity
     */
    public Activity currentActivity() {
        // Stack grows at the end, so lastElement is the most recently added activity.
        return (activityStack == null || activityStack.isEmpty()) ? null : activityStack.lastElement();
    }

    /**
     * 从栈中移除所有Activities
     */
    public void finishAllActivities() {
        Activity tmpActivity;
        // The loop ends only because removeActivity shrinks the stack on each pass; with stack [A,
        // B] it finishes and removes B, then A, then currentActivity returns null.
        while ((tmpActivity = currentActivity()) != null) {
            tmpActivity.finish();
            removeActivity(tmpActivity);
        }
    }

}
