package com.melravan.whiteboard;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the loaded question image in the zoom view, where it is placed before drawing.
 */
final class ImageLoadListener extends SimpleImageLoadingListener {
    final DrawFragment2 fragment;

    ImageLoadListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (fragment.zoomImage != null && loadedImage != null) {
            fragment.zoomImage.setImageBitmap(loadedImage);
        }
    }
}
