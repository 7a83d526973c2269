package com.norletia.picqas.widget;

/**
 * Image loader displayer that shows bitmaps cropped to a circle. The drawing is done by the
 * circle displayer of Universal Image Loader 1.9.5.
 */
public class CircleBitmapDisplayer extends
        com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

    public CircleBitmapDisplayer() {
        super();
    }
}
