package com.melravan.whiteboard;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import yf.ble.smart.yfblesmartpen.services.PenBleService;

/**
 * Hands the bound pen service to DrawFragment2, and takes it back when it goes away.
 */
final class PenServiceConnection implements ServiceConnection {
    final DrawFragment2 fragment;

    PenServiceConnection(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Only the pen service's own binder leads to the service (a null binder does not).
        if (binder instanceof PenBleService.LocalBinder) {
            fragment.penService = ((PenBleService.LocalBinder) binder).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.penService = null;
    }
}
