package com.melravan.whiteboard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Adds each newly found device, with its signal strength, to the device list.
 */
final class ScanCallback implements BluetoothAdapter.LeScanCallback {
    final DrawFragment2 fragment;

    ScanCallback(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        fragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!fragment.devices.contains(device)) {
                    fragment.devices.add(device);
                    fragment.deviceRssis.add(rssi);
                    fragment.deviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
