package com.melravan.whiteboard;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * After a resume: the board's point times go on from the recording time (ms) the writing service
 * reported. Runs on the render thread.
 */
final class RecordingTimeRunnable implements Runnable {
    final DrawFragment2 fragment;
    final long time;

    RecordingTimeRunnable(DrawFragment2 fragment, long time) {
        this.fragment = fragment;
        this.time = time;
    }

    @Override
    public void run() {
        DrawConfig.startTime = TimeUtils.millis() - time;
    }
}
