package com.melravan.whiteboard;

/**
 * Playback has reached the end (state 2): the next play starts from the beginning.
 */
final class PlaybackStoppedRunnable implements Runnable {
    final PlayerMessageHandler handler;

    PlaybackStoppedRunnable(PlayerMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.rewind();
    }
}
