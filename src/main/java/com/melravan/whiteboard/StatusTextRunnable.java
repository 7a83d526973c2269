package com.melravan.whiteboard;

/**
 * Shows the pen connection state on the BLE button.
 */
final class StatusTextRunnable implements Runnable {
    final DrawFragment2 fragment;
    final String text;

    StatusTextRunnable(DrawFragment2 fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        fragment.bleStatus.setText(text);
    }
}
