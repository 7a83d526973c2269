package com.melravan.whiteboard;

import android.view.View;

/**
 * Goes to the previous page; there is none before page 1.
 */
final class LeftArrowClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    LeftArrowClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (DrawFragment2.getPage() > 1) {
            DrawFragment2.startLoading(fragment, false);
        }
    }
}
