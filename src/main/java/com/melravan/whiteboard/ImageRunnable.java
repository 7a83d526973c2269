/*
 * Runnable that holds the rectangle from message 960 in final fields and hands it as given to
 * handler.fragment.showImage. It calls the same method as GenImageRunnable.
 */
package com.melravan.whiteboard;

/**
 * Shows the question image (message 960).
 */
final class ImageRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final float x;
    final float y;
    final float width;
    final float height;

    ImageRunnable(PlayerMessageHandler handler, float x, float y, float width, float height) {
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
