package com.galleno.imagechooser.loader;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The size an image is decoded to when its request names none: the screen's.
 */
class DisplaySizeHelper {

    static Point getDefaultSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
