/*
 * Click handler that creates the color popup on the first click, wired to the fragment's
 * colorItemListener. It then shows the popup on the clicked view with colorIndex marked.
 */
package com.melravan.whiteboard;

import android.view.View;

import com.melravan.utils.ColorPopupView;

/**
 * Opens the pen color choice; ColorItemListener takes the pick.
 */
final class PenColorClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    PenColorClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.colorPopup == null) {
            fragment.colorPopup = new ColorPopupView(fragment, fragment.colorItemListener);
        }
        fragment.colorPopup.show(v, fragment.colorIndex);
    }
}
