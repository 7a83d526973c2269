/*
 * Adapter that reads the fragment's devices list directly for its count and items, with
 * deviceRssis matched to it by position. It reuses plain TextViews as rows and keeps the selected
 * position itself.
 */
package com.melravan.whiteboard;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists the pens found by the scan (DrawFragment2.devices with their signal strength in
 * deviceRssis); the chosen one is highlighted.
 */
final class DeviceAdapter extends BaseAdapter {
    final DrawFragment2 fragment;
    /**
     * -1 means no row is highlighted; any value with no matching row also highlights nothing.
     */
    private int selected = -1;

    DeviceAdapter(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    /** Forgets the chosen device. */
    static void reset(DeviceAdapter adapter) {
        // Does not call notifyDataSetChanged, so an old highlight stays on screen until the list
        // is next refreshed.
        adapter.selected = -1;
    }

    void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragment.devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return fragment.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is a TextView; otherwise a new one is made with the
        // fragment as Context.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(fragment);
        // 12 dp of padding scaled by density, e.g. 12 * 2.0 = 24 px on a density-2 screen.
        int padding = (int) (12 * fragment.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        BluetoothDevice device = getItem(position);
        String name = device.getName();
        // A device with no name, or an empty one, shows its hardware address instead.
        if (name == null || name.length() == 0) {
            name = device.getAddress();
        }
        String text = name;
        // Signal strength is added only when deviceRssis has an entry at the same index, giving
        // e.g. "name  -60 dBm".
        if (position < fragment.deviceRssis.size()) {
            text = name + "  " + fragment.deviceRssis.get(position) + " dBm";
        }
        view.setText(text);
        // Setting a background on every row, transparent when not selected, also clears the color
        // a reused view carried over.
        view.setBackgroundColor(position == selected ? 0x3373C2FE : Color.TRANSPARENT);
        return view;
    }
}
