package com.melravan.whiteboard;

import android.view.View;

/**
 * Ends placing the question image: the image is fixed on the board where the zoom view shows it
 * (relative to the board) and the drawing tools come back.
 */
final class CancelClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    CancelClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.zoomImage != null && fragment.zoomImage.getVisibility() == View.VISIBLE) {
            final float x = fragment.zoomImage.getImageX() + fragment.imageLeft;
            final float y = fragment.zoomImage.getImageY() + fragment.imageTop;
            final float width = fragment.zoomImage.currentBitmapWidth;
            final float height = fragment.zoomImage.currentBitmapHeight;
            fragment.postRunnable(new Runnable() {
                @Override
                public void run() {
                    fragment.boardView.getRenderer().placeImage(x, y, width, height);
                }
            });
        }
        fragment.restoreLayout();
    }
}
