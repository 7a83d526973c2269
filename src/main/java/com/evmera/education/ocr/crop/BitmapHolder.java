/*
 * Wraps a bitmap that may be null so callers can ask its size; when it is null, width and height
 * read as 0.
 */
package com.evmera.education.ocr.crop;

import android.graphics.Bitmap;

/**
 * The bitmap a CropImageView shows.
 */
public class BitmapHolder {

	private final Bitmap bitmap;

	public BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}
}
