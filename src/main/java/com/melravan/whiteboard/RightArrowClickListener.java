package com.melravan.whiteboard;

import android.view.View;

/**
 * Goes to the next page.
 */
final class RightArrowClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    RightArrowClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DrawFragment2.startLoading(fragment, true);
    }
}
