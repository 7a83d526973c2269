/*
 * Click handler that keeps the fragment it was built with and passes it to
 * DrawFragment2.showDeviceDialog on each click.
 */
package com.melravan.whiteboard;

import android.view.View;

/**
 * Opens the pen device dialog.
 */
final class BleButtonClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    BleButtonClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DrawFragment2.showDeviceDialog(fragment);
    }
}
