package com.melravan.whiteboard;

/**
 * A pen-up packet with no stroke open: the pen touched and left at once, which draws a dot.
 * Runs on the render thread.
 */
final class PenTapRunnable implements Runnable {
    final DrawFragment2 fragment;
    final float x;
    final float y;

    PenTapRunnable(DrawFragment2 fragment, float x, float y) {
        this.fragment = fragment;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        fragment.boardView.touchDown((int) x, (int) y, 0, 0);
        fragment.boardView.touchUp((int) x, (int) y, 0, 0);
    }
}
