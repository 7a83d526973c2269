package com.melravan;

import android.graphics.Bitmap;

/**
 * A picture kept on the board.
 */
public final class ImageItem {

	private final Bitmap bitmap;

	public ImageItem(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
