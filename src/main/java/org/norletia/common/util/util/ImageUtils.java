/*
 * Makes a grayscale copy of a bitmap by drawing it through a zero-saturation color matrix onto a
 * new ARGB_8888 bitmap of the same size. The class has no state and no instances.
 */
package org.norletia.common.util.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Bitmap helpers.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Returns a grayscale copy of src (luminance weights of ColorMatrix.setSaturation(0)); with
     * recycle the source bitmap is recycled afterwards.
     */
    public static Bitmap toGray(Bitmap src, boolean recycle) {
        // A null bitmap, or one with no width or height, gives null; Bitmap.createBitmap would
        // throw for a zero size.
        if (src == null || src.getWidth() == 0 || src.getHeight() == 0) {
            return null;
        }
        Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(src, 0, 0, paint);
        // Recycling waits until after the draw, because the canvas reads the source's pixels; a
        // bitmap that is already recycled is left alone.
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return gray;
    }
}
