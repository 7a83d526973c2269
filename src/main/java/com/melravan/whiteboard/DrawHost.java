package com.melravan.whiteboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import yf.ble.smart.yfblesmartpen.a.a;

/**
 * Receives the pen service's broadcasts: shows the connection state on the BLE button and feeds
 * received pen bytes (extra EXTRA_DATA of the data action) to DataFeedRunnable.
 */
final class DrawHost extends BroadcastReceiver {
    /** Extra holding the received bytes. */
    static final String EXTRA_DATA = "yf.ble.smart.yfblesmartpen.EXTRA_DATA";
    final DrawFragment2 drawFragment;

    DrawHost(DrawFragment2 drawFragment) {
        this.drawFragment = drawFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (a.f.equals(action)) {
            DrawFragment2.postStatusText(drawFragment, "已连接");
        } else if (a.g.equals(action)) {
            DrawFragment2.postStatusText(drawFragment, "未连接");
        } else if (a.k.equals(action)) {
            DrawFragment2.postStatusText(drawFragment, "连接失败");
        } else if (a.i.equals(action)) {
            DrawFragment2.receivedData = intent.getByteArrayExtra(EXTRA_DATA);
            new DataFeedRunnable(this).run();
        }
    }
}
