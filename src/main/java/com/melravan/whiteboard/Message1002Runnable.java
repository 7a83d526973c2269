/*
 * Runnable that calls redrawBoard on the fragment reached through its PlayerMessageHandler; it
 * carries no data of its own.
 */
package com.melravan.whiteboard;

/**
 * Message 1002: draws the played stroke again.
 */
final class Message1002Runnable implements Runnable {
    final PlayerMessageHandler handler;

    Message1002Runnable(PlayerMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.redrawBoard();
    }
}
