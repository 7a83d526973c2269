package com.melravan.whiteboard;

/**
 * A single played touch (message 999): adds it and draws the stroke.
 */
final class TouchPointRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final int action;
    final float x;
    final float y;

    TouchPointRunnable(PlayerMessageHandler handler, int action, float x, float y) {
        this.handler = handler;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        handler.fragment.playPoint(x, y, action, true);
    }
}
