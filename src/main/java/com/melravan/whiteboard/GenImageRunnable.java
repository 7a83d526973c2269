/*
 * Runnable that captures an image rectangle in final fields when it is built and passes it
 * unchanged to the handler fragment's showImage when run. The rectangle is fixed at construction,
 * not read when it runs.
 */
package com.melravan.whiteboard;

/**
 * Shows the question image (message 958, type 1).
 */
final class GenImageRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final float x;
    final float y;
    final float width;
    final float height;

    GenImageRunnable(PlayerMessageHandler handler, float x, float y, float width, float height) {
        this.handler = handler;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        handler.fragment.showImage(x, y, width, height);
    }
}
