package com.melravan.whiteboard;

/**
 * Ends the device scan when its time is up.
 */
final class StopScanRunnable implements Runnable {
    final DrawFragment2 fragment;

    StopScanRunnable(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DrawFragment2.clearScanning(fragment);
        fragment.bluetoothAdapter.stopLeScan(fragment.scanCallback);
        DrawFragment2.hideScanState(fragment);
    }
}
