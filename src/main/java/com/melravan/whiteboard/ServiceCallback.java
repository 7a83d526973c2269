package com.melravan.whiteboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melravan.wb20.service.WBWritingFileService20;

/**
 * Takes the writing service's messages (through ReadingMsgReceiver): the recording time (988,
 * "time" in ms) is shown on the clock.
 */
public final class ServiceCallback extends Handler {
    final DrawFragment2 fragment;

    public ServiceCallback(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == WBWritingFileService20.MSG_RECORD_TIME && msg.obj instanceof Bundle) {
            fragment.updateClock(((Bundle) msg.obj).getLong("time"));
        }
    }
}
