package com.melravan.whiteboard;

/**
 * Playback is loading (state 5): an empty board on page 1.
 */
final class PlaybackLoadingRunnable implements Runnable {
    final PlayerMessageHandler handler;

    PlaybackLoadingRunnable(PlayerMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.resetBoard();
    }
}
