package com.melravan.whiteboard;

/**
 * Pen down from the BLE pen, at board pixels (origin top left); runs on the render thread.
 */
final class PenDownRunnable implements Runnable {
    final DrawFragment2 fragment;
    final float x;
    final float y;

    PenDownRunnable(DrawFragment2 fragment, float x, float y) {
        this.fragment = fragment;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        fragment.boardView.touchDown((int) x, (int) y, 0, 0);
    }
}
