package com.melravan.whiteboard;

import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;

/**
 * Given to the writing service as "receiver": every result it sends becomes a message (what =
 * result code, obj = the Bundle) for the callback.
 */
final class ReadingMsgReceiver extends ResultReceiver {
    final DrawFragment2 fragment;
    final ServiceCallback callback;

    ReadingMsgReceiver(DrawFragment2 fragment, ServiceCallback callback) {
        super(callback);
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Message.obtain(callback, resultCode, resultData).sendToTarget();
    }
}
