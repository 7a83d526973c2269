package com.melravan.whiteboard;

/**
 * Turns from the page shown to page to (message 958, type 4).
 */
final class GenPageRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final int to;

    GenPageRunnable(PlayerMessageHandler handler, int to) {
        this.handler = handler;
        this.to = to;
    }

    @Override
    public void run() {
        handler.fragment.changePage(handler.fragment.page, to);
    }
}
