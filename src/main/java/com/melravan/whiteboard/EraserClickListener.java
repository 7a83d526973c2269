/*
 * Click handler that builds the eraser popup on the first click and keeps it in the fragment for
 * reuse.
 */
package com.melravan.whiteboard;

import android.view.View;

import com.melravan.utils.EraserPopupView;

/**
 * Opens the eraser size choice; EraserItemListener takes the pick.
 */
final class EraserClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    EraserClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.eraserPopup == null) {
            fragment.eraserPopup = new EraserPopupView(fragment, fragment.eraserItemListener);
        }
        // Shown anchored to the clicked view, with eraserIndex preselected.
        fragment.eraserPopup.show(v, fragment.eraserIndex);
    }
}
