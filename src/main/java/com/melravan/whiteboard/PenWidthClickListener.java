package com.melravan.whiteboard;

import android.view.View;

import com.melravan.utils.WidthPopupView;

/**
 * Opens the pen width choice; WidthItemListener takes the pick.
 */
final class PenWidthClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    PenWidthClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.widthPopup == null) {
            fragment.widthPopup = new WidthPopupView(fragment, fragment.widthItemListener);
        }
        fragment.widthPopup.show(v, fragment.widthIndex);
    }
}
