/*
 * Runnable that calls clearBoard on the fragment reached through the given PlayerMessageHandler.
 */
package com.melravan.whiteboard;

/**
 * Clears the board (message 958, type 5).
 */
final class GenClearRunnable implements Runnable {
    final PlayerMessageHandler handler;

    GenClearRunnable(PlayerMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.clearBoard();
    }
}
