package com.melravan.whiteboard;

/**
 * Sets the pen for the strokes that follow (message 958, type 3).
 */
final class GenPenRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final int color;
    final float width;

    GenPenRunnable(PlayerMessageHandler handler, int color, float width) {
        this.handler = handler;
        this.color = color;
        this.width = width;
    }

    @Override
    public void run() {
        handler.fragment.setPenStyle(color, width);
    }
}
