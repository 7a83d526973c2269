/*
 * Handler tied to one DrawFragment2 that acts only on what == 1, and only when isBluetoothReady is
 * true. Otherwise the message is dropped and not retried.
 */
package com.melravan.whiteboard;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 (DrawFragment2.sendDelayedMessage) connects to the chosen pen once Bluetooth is on.
 */
final class DelayedMessageHandler extends Handler {
    final DrawFragment2 fragment;

    DelayedMessageHandler(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && DrawFragment2.isBluetoothReady(fragment)) {
            // Only a false result posts text here; on success nothing is posted.
            if (!DrawFragment2.connectPen(fragment)) {
                DrawFragment2.postStatusText(fragment, "连接失败");
            }
        }
    }
}
