package com.melravan.whiteboard;

/**
 * A point inside a batch: adds it to the played stroke, drawn with the batch's last point.
 */
final class QueuedPointRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final float x;
    final float y;
    final int action;

    QueuedPointRunnable(PlayerMessageHandler handler, float x, float y, int action) {
        this.handler = handler;
        this.x = x;
        this.y = y;
        this.action = action;
    }

    @Override
    public void run() {
        handler.fragment.playPoint(x, y, action, false);
    }
}
