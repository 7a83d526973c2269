/*
 * An ImageView that zooms by moving its own frame outward or inward on every side by a fraction of
 * its current size. setScale grows the frame while it is under 6000 by 5000 pixels and shrinks it
 * while both sides stay above two thirds of the size recorded with setOriginalSize. When a limit
 * is reached it only flips the shared static isBigger flag, and the last frame it sets is kept in
 * imageRect.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norletia.picqas.util.Debug;

public class CSImage extends ImageView {

    /**
     * Edges computed by the last setScale call, in the parent's coordinates.
     */
    int left, top, right, bottom;

    private static final String TAG = "image";
    /**
     * originalPic 's properties: 'width' and 'height'.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;

    public static final int BIGGER = 3;
    public static final int SMALLER = 4;
    Rect imageRect = new Rect();

    public CSImage(Context context) {
        super(context);
    }

    /**
     * Recorded size that bounds shrinking; setScale substitutes 100 for any side still at zero.
     */
    public void setOriginalSize(int w, int h) {
        originalWidth = w;
        originalHeight = h;
    }

    public CSImage(Context context, int left, int top) {
        super(context);

    }

    public CSImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Static, so one value is shared by every instance; it becomes true when growing hits the size
     * cap and false when shrinking hits the lower bound.
     */
    public static Boolean isBigger = false;

    public void setScale(float scale, int flag) {

        if (flag == BIGGER) {
            if (getWidth() < 6000 && getHeight() < 5000) {
                // Each edge moves out by scale times the current size, so the size grows by a
                // factor of 1 + 2*scale; for example, width 500 with scale 0.04 moves each side by
                // 20, giving 540.
                left = getLeft() - (int) (getWidth() * scale);
                top = getTop() - (int) (getHeight() * scale);
                right = getRight() + (int) (getWidth() * scale);
                bottom = getBottom() + (int) (getHeight() * scale);


                Debug.d("before setFrame", "left:"+getLeft()+" top:"+getTop() +" right:"+getRight()+" bottom:"+getBottom());
                setFrame(left, top, right, bottom);
                imageRect.set(left, top, right, bottom);
                Debug.d("after setFrame", "left:"+getLeft()+" top:"+getTop() +" right:"+getRight()+" bottom:"+getBottom());
            } else {
                isBigger = true;
            }

        } else if (flag == SMALLER) {
            
            if (originalWidth == 0 || originalHeight == 0)
            {
                Debug.e(TAG, "originalPic width or height is zero, call method setOriginalSize() first");
                originalWidth = originalWidth == 0 ? 100 : originalWidth;
                originalHeight = originalHeight == 0 ? 100 : originalHeight;
            }

            // The bound uses integer math, so an original width of 900 gives a floor of 600; each
            // edge then moves in by scale times the size, shrinking it by a factor of 1 - 2*scale.
            if (getWidth() > originalWidth * 2 / 3 && getHeight() > originalHeight * 2 / 3) {
                left = getLeft() + (int) (getWidth() * scale);
                top = getTop() + (int) (getHeight() * scale);
                right = getRight() - (int) (getWidth() * scale);
                bottom = getBottom() - (int) (getHeight() * scale);


                setFrame(left, top, right, bottom);
                imageRect.set(left, top, right, bottom);
            } else {
                isBigger = false;
            }


        }
    }

    public Rect getImageRect()
    {
        return imageRect;
    }

    /**
     * Stores the caller's Rect itself, so later setScale calls write their edges into that object.
     */
    public void setImageRect(Rect rect)
    {
        imageRect = rect;
    }
}
