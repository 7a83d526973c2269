package com.melravan.whiteboard;

/**
 * Message 958, type 6: draws the played stroke again.
 */
final class GenCommandRunnable implements Runnable {
    final PlayerMessageHandler handler;

    GenCommandRunnable(PlayerMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.redrawBoard();
    }
}
