/*
 * Wraps a single CSImage in a LinearLayout and turns touches into dragging, pinch zoom and
 * double-tap zoom. One finger scrolls the content with scrollBy, while a second finger switches to
 * ZOOM mode, where each change in finger distance of more than 5 pixels grows or shrinks the image
 * by scale per edge. Two downs within 300 ms toggle between growing and shrinking by doubleScale.
 * Lifting the last finger makes reset animate the scroll back to the origin through the Scroller,
 * which computeScroll advances on each redraw. onMeasure fits the image to the screen width once
 * it has a size.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CSTouchImage extends LinearLayout {
    // touch events
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    // default images
    public CSImage mImage;
    private Scroller mScroller;
    private ScaleAnimation anim;

    private Display mDisplay;
    // touch parameters
    private float beforeLength;
    private float afterLength;
    private int start_x, start_y, stop_x, stop_y;
    /**
     * Current gesture: DRAG on the first down, ZOOM when a second finger lands more than 10 pixels
     * away, and NONE when any finger lifts.
     */
    private int mode = NONE;
    /**
     * Per-edge fraction for each pinch step; 0.04 changes a side by 8 percent of its size.
     */
    public float scale = 0.04f;

    public CSTouchImage(Context context) {
        super(context);
        init();
    }

    public CSTouchImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());

        mImage = new CSImage(getContext());
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImage.setAdjustViewBounds(true);

        addView(mImage);

        // Casts the context to Activity, so this view must be created with an Activity context.
        mDisplay = ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay();
    }

    public CSImage getCSImage() {
        return mImage;
    }

    public float doubleScale = 0.4f;
    private boolean isFirst = true;

    private int originalW = 0;
    private int originalH = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int imageWidth = mImage.getWidth();
        int imageHeight = mImage.getHeight();
        float tempScale = -1;
        int flag = -1;

        if (imageHeight > 0 && imageWidth > 0) {

            // The first measured non-empty size becomes the original size that limits shrinking in
            // CSImage.
            if (isFirst) {
                isFirst = false;

                mImage.setOriginalSize(imageWidth, imageHeight);
                originalW = imageWidth;
                originalH = imageHeight;
            }

            int screenWidth = mDisplay.getWidth();

            if (imageWidth > screenWidth) {
                // Shrinks the image so its width ends at 80 percent of the screen: width 1500 on a
                // 1080 screen gives (1 - 864/1500)/2 = 0.212 per edge, and 1500*(1 - 0.424) = 864.
                tempScale = (1 - (0.8f * screenWidth) / imageWidth) / 2;
                flag = CSImage.SMALLER;
            } else {
                tempScale = -1;
                flag = CSImage.BIGGER;
            }

            // Only reachable with flag BIGGER. For example, screen 1080 and width 400 give
            // (0.5*1080/400 - 1)/2 = 0.175 per edge.
            if (imageWidth < screenWidth * (0.4)) {
                tempScale = ((0.5f * screenWidth) / imageWidth - 1) / 2;
            }

            // A width between 40 percent and the full screen width leaves tempScale at -1 and the
            // image untouched; each measure pass repeats this check against the current width.
            if (tempScale > 0) {
                mImage.setScale(tempScale, flag);
            }
        }
    }

    private int count;
    private long firstClick;
    private long lastClick;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                start_x = (int) event.getX();
                start_y = (int) event.getY();

                // More than 300 ms since the first tap restarts counting, so only two downs within
                // 300 ms count as a double tap.
                if (firstClick != 0
                        && System.currentTimeMillis() - firstClick > 300) {
                    count = 0;
                }

                count++;
                if (count == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (count == 2) {
                    lastClick = System.currentTimeMillis();
                    if (lastClick - firstClick < 300) {
                        if (mImage.isBigger) {
                            // Shrinking uses doubleScale/(1+2*doubleScale) so that one shrink
                            // undoes one growth: 0.4 grows a side by a factor of 1.8, and 0.4/1.8
                            // ≈ 0.222 shrinks it by 1 - 0.444 ≈ 0.556, back to the start apart
                            // from rounding.
                            setScale(doubleScale / (1 + 2 * doubleScale), CSImage.SMALLER);
                        } else {
                            setScale(doubleScale, CSImage.BIGGER);
                        }
                    }
                    // The counter resets after every second tap, quick or not, so a third tap
                    // starts a new pair.
                    clear();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Distances of 10 pixels or less are ignored, so fingers that nearly touch do not
                // start a zoom.
                if (spacing(event) > 10f) {
                    mode = ZOOM;
                    beforeLength = spacing(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                reset();
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    stop_x = (int) event.getX();
                    stop_y = (int) event.getY();

                    // Scrolls opposite to the finger's movement so the content follows the finger,
                    // then makes the current point the new start.
                    scrollBy(start_x - stop_x, start_y - stop_y);

                    start_x = stop_x;
                    start_y = stop_y;
                } else if (mode == ZOOM) {
                    if (spacing(event) > 10f) {
                        afterLength = spacing(event);
                        float gapLenght = afterLength - beforeLength;
                        // Each step needs more than 5 pixels of change, and beforeLength is
                        // updated only after a step, so small moves add up until they pass that
                        // threshold.
                        if (gapLenght != 0 && Math.abs(gapLenght) > 5f) {
                            if (gapLenght > 0) {
                                this.setScale(scale, CSImage.BIGGER);
                            } else {
                                this.setScale(scale, CSImage.SMALLER);
                            }

                            beforeLength = afterLength;
                        }
                    }
                }
                break;
        }
        return true;
    }

    public void clear() {
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }

    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    // after user touch event —— reset the position
    private void reset() {
        int smX = getScrollX();
        int smY = getScrollY();
        // Animates over 500 ms from the current scroll offset back to 0,0, and computeScroll
        // applies the intermediate positions.
        mScroller.startScroll(smX, smY, -smX, -smY, 500);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each redraw moves to the scroller's current position and schedules another redraw until
        // the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Passes straight through to the image, with scale_ as the per-edge fraction and flag_ as
     * BIGGER or SMALLER.
     */
    public void setScale(float scale_, int flag_) {
        mImage.setScale(scale_, flag_);
    }
}
