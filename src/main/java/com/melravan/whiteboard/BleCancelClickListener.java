/*
 * Click handler bound to one DrawFragment2. A click calls stopScan only while the fragment's
 * scanning flag is set, then dismisses deviceDialog in every case.
 */
package com.melravan.whiteboard;

import android.view.View;

/**
 * Stops a running scan and closes the device dialog.
 */
final class BleCancelClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    BleCancelClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.scanning) {
            DrawFragment2.stopScan(fragment);
        }
        fragment.deviceDialog.dismiss();
    }
}
