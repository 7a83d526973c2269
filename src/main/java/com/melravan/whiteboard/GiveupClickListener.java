package com.melravan.whiteboard;

import android.view.View;

/**
 * Asks whether to leave and drop the recording.
 */
final class GiveupClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    GiveupClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showConfirmDialog(1);
    }
}
