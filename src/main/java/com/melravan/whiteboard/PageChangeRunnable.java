/*
 * Runnable that holds both page numbers from the message and passes them to fragment.changePage.
 * GenPageRunnable, by contrast, reads the current page only when it runs.
 */
package com.melravan.whiteboard;

/**
 * Turns from page from to page to (message 962).
 */
final class PageChangeRunnable implements Runnable {
    final PlayerMessageHandler handler;
    final int from;
    final int to;

    PageChangeRunnable(PlayerMessageHandler handler, int from, int to) {
        this.handler = handler;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        handler.fragment.changePage(from, to);
    }
}
