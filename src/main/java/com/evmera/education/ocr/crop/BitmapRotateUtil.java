package com.evmera.education.ocr.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns bitmaps by multiples of 90 degrees.
 */
public class BitmapRotateUtil {

	/**
	 * Returns a copy of the bitmap turned by degrees (positive = clockwise on screen, e.g. -90
	 * turns it a quarter to the left, so a 400x300 bitmap becomes 300x400). A turn of a multiple
	 * of 360, or a null bitmap, returns the bitmap itself. The source bitmap is left as it is.
	 * Returns null when there is not enough memory for the turned copy.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
