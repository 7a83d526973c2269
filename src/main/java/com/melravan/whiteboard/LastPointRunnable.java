package com.melravan.whiteboard;

/**
 * The last point of a batch, or a pen-up: adds it to the played stroke and draws the stroke.
 */
final class LastPointRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final float x;
    final float y;
    final int action;

    LastPointRunnable(PlayerMessageHandler handler, float x, float y, int action) {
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
