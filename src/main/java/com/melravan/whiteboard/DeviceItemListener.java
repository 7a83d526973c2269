/*
 * Item-click handler that stores the tapped device's address in penAddress and moves the adapter's
 * highlight to that row.
 */
package com.melravan.whiteboard;

import android.view.View;
import android.widget.AdapterView;

/**
 * Chooses the tapped pen; BleConfirmClickListener then connects to it.
 */
final class DeviceItemListener implements AdapterView.OnItemClickListener {
    final DrawFragment2 fragment;

    DeviceItemListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the upper bound is checked, so a position at or past the end of devices is ignored.
        if (position < fragment.devices.size()) {
            fragment.penAddress = fragment.devices.get(position).getAddress();
            fragment.deviceAdapter.select(position);
        }
    }
}
