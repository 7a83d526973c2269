/*
 * Calls onTick through an Android Handler, either once at a given instant or repeatedly at a fixed
 * interval after a first instant. The schedule methods store the timing and, if the timer is
 * already running, replace the pending tick. start posts the first tick and stop cancels it. Times
 * are SystemClock.uptimeMillis values, and an interval of -1 marks a one-shot schedule.
 */
package com.norletia.im.core.im;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class RepeatingTimer {

    private static final int MSG_TICK = 0;

    class TickHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            if (running) {
                onTick();
                // The next tick is posted only after onTick returns. With a tick at 1000, an
                // interval of 500 and a 20 ms onTick, the next tick is at 1520.
                if (intervalMillis != -1) {
                    sendEmptyMessageAtTime(MSG_TICK, SystemClock.uptimeMillis() + intervalMillis);
                }
            }
        }
    }

    private long intervalMillis;
    private long startTime;
    private boolean running = false;
    /**
     * new Handler() binds to the Looper of the thread that constructs the timer, so that thread
     * needs a Looper, and onTick runs on it.
     */
    private Handler handler = new TickHandler();

    /**
     * 循环执行
     */
    public void scheduleWithInterval(long startTime, long intervalMillis) {
        this.startTime = startTime;
        this.intervalMillis = intervalMillis;
        if (running) {
            handler.removeMessages(MSG_TICK);
            handler.sendEmptyMessageAtTime(MSG_TICK, startTime);
        }
    }

    /**
     * 指定时刻执行一次
     */
    public void scheduleAt(long startTime) {
        this.startTime = startTime;
        this.intervalMillis = -1;
        if (running) {
            handler.removeMessages(MSG_TICK);
            handler.sendEmptyMessageAtTime(MSG_TICK, startTime);
        }
    }

    public void start() {
        running = true;
        handler.sendEmptyMessageAtTime(MSG_TICK, startTime);
    }

    public void stop() {
        running = false;
        handler.removeMessages(MSG_TICK);
    }

    protected abstract void onTick();
}
