/*
 * Click handler that hands each click to DrawFragment2.resumeRecording with its fragment; it keeps
 * no state of its own.
 */
package com.melravan.whiteboard;

import android.view.View;

/**
 * Pauses or resumes the recording.
 */
final class PauseClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    PauseClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DrawFragment2.resumeRecording(fragment);
    }
}
