/*
 * Click handler that flips controlPad between VISIBLE and GONE. Any state other than VISIBLE,
 * INVISIBLE included, turns it VISIBLE.
 */
package com.melravan.whiteboard;

import android.view.View;

/**
 * Shows or hides the control pad.
 */
final class ControllerClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    ControllerClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.controlPad.getVisibility() == View.VISIBLE) {
            fragment.controlPad.setVisibility(View.GONE);
        } else {
            fragment.controlPad.setVisibility(View.VISIBLE);
        }
    }
}
