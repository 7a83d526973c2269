/*
 * DrawingCanvas passes one to loadBitmap and redraws when the bitmap arrives.
 */
package com.melravan;

import android.graphics.Bitmap;

/**
 * Result of BitmapStroke.loadBitmap.
 */
public interface BitmapCallback {
	/**
	 * DrawingCanvas stores the bitmap on its stroke, then invalidates.
	 */
	void onLoaded(Bitmap bitmap);

	/**
	 * DrawingCanvas does nothing here, so onDraw keeps skipping the image.
	 */
	void onFailed();
}
