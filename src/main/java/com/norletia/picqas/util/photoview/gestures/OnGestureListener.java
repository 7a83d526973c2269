/*
 * Callbacks carrying a drag offset, a fling's start point and velocity, or a scale factor with its
 * focus point.
 */
package com.norletia.picqas.util.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
