/*
 * Forwards each click on its view to the fragment's confirm dialog with code 3, holding no state
 * besides that fragment.
 */
package com.melravan.whiteboard;

import android.view.View;

/**
 * Asks whether the recording is finished.
 */
final class UploadClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    UploadClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showConfirmDialog(3);
    }
}
