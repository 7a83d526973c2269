package com.melravan.whiteboard;

/**
 * Message 1001, sent when playback starts from the beginning: an empty board on page 1.
 */
final class Message1001Runnable implements Runnable {
    final PlayerMessageHandler handler;

    Message1001Runnable(PlayerMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.resetBoard();
    }
}
