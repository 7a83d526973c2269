/*
 * Click handler that holds one DrawFragment2 and dismisses its dialog field on each click,
 * whichever view was clicked.
 */
package com.melravan.whiteboard;

import android.view.View;

/**
 * Closes the confirm dialog.
 */
final class CancelDialogListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    CancelDialogListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
    }
}
