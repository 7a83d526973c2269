package com.melravan.whiteboard;

/**
 * A single played point (message 958, type 0): adds it and draws the stroke.
 */
final class GenPointRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final float x;
    final float y;
    final int action;

    GenPointRunnable(PlayerMessageHandler handler, float x, float y, int action) {
        this.handler = handler;
        this.x = x;
        this.y = y;
        this.action = action;
    }

    @Override
    public void run() {
        handler.fragment.playPoint(x, y, action, true);
    }
}
