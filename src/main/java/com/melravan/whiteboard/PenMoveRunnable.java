package com.melravan.whiteboard;

/**
 * Pen move from the BLE pen, at board pixels (origin top left); runs on the render thread.
 */
final class PenMoveRunnable implements Runnable {
    final DrawFragment2 fragment;
    final float x;
    final float y;

    PenMoveRunnable(DrawFragment2 fragment, float x, float y) {
        this.fragment = fragment;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        fragment.boardView.touchDragged((int) x, (int) y, 0);
    }
}
