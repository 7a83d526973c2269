/*
 * Contract for a touch-gesture recognizer: feed it MotionEvents, ask whether it is scaling, and
 * attach an OnGestureListener.
 */
package com.norletia.picqas.util.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
