package com.melravan.whiteboard;

import android.view.View;

/**
 * Shows the scan progress in the device dialog while scanning.
 */
final class ScanStateRunnable implements Runnable {
    final DrawFragment2 fragment;
    final boolean scanning;

    ScanStateRunnable(DrawFragment2 fragment, boolean scanning) {
        this.fragment = fragment;
        this.scanning = scanning;
    }

    @Override
    public void run() {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(scanning ? View.VISIBLE : View.GONE);
        }
    }
}
