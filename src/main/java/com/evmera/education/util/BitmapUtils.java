package com.evmera.education.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding helpers of the crop screen.
 */
public class BitmapUtils {

	/**
	 * Decodes the image file so that it fits inside maxWidth x maxHeight, keeping its aspect
	 * ratio. The file is first subsampled by the largest power of two that still leaves it at
	 * least the fitted size, then scaled down exactly. Smaller images are returned at their own
	 * size. Returns null if the file can't be decoded.
	 */
	public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}

		float fit = Math.min(1f, Math.min(maxWidth / (float) width, maxHeight / (float) height));
		int targetWidth = Math.max(1, Math.round(width * fit));
		int targetHeight = Math.max(1, Math.round(height * fit));

		int sampleSize = 1;
		while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
			sampleSize *= 2;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		if (decoded.getWidth() <= maxWidth && decoded.getHeight() <= maxHeight) {
			return decoded;
		}

		float scale = Math.min(maxWidth / (float) decoded.getWidth(), maxHeight / (float) decoded.getHeight());
		int scaledWidth = Math.max(1, Math.round(decoded.getWidth() * scale));
		int scaledHeight = Math.max(1, Math.round(decoded.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
		if (scaled != decoded) {
			decoded.recycle();
		}
		return scaled;
	}
}
