package com.melravan.whiteboard;

/**
 * Pen up from the BLE pen, at board pixels (origin top left); runs on the render thread.
 */
final class PenUpRunnable implements Runnable {
    final DrawFragment2 fragment;
    final float x;
    final float y;

    PenUpRunnable(DrawFragment2 fragment, float x, float y) {
        this.fragment = fragment;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        fragment.boardView.touchUp((int) x, (int) y, 0, 0);
    }
}
