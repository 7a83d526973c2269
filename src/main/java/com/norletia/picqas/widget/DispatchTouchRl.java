/*
 * Lets a vertical drag collapse or expand a top layout by scrolling it and the web view's
 * container together before the children see the touch. dispatchTouchEvent tracks the finger's raw
 * Y between events. It passes the gesture on when the header is already at a limit in the drag
 * direction, when the web view is scrolled, or on a tap. Otherwise it scrolls both layouts itself
 * within 0 to the top height, and on release mid-way it animates to whichever end the last drag
 * direction points at. setChild and a nonzero setTopHeight must come first; until then every event
 * goes to the default dispatch.
 */
package com.norletia.picqas.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.norletia.picqas.util.Debug;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class DispatchTouchRl extends RelativeLayout {
    /**
     * How far the top layout can scroll up until fully hidden; zero turns the custom handling off.
     */
    private int mCurrentTopHeight;
    private float mCurrentX;
    private float mCurrentY;
    private float mLastX;
    private float mLastY;
    private float mStartX;
    private float mStartY;
    private RelativeLayout mTopLayout;
    private BridgeWebView mWebview;
    private RelativeLayout mWebviewLayout;
    /**
     * Drag distance in the current direction, positive while the finger moves up; it resets to the
     * latest dy whenever the direction flips, so on release its sign tells which way the last
     * stretch went.
     */
    float sumdy = 0;

    public DispatchTouchRl(Context context) {
        super(context);
    }

    public DispatchTouchRl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchTouchRl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChild(RelativeLayout topLayout, RelativeLayout webviewLayout, BridgeWebView webview) {
        this.mTopLayout = topLayout;
        this.mWebviewLayout = webviewLayout;
        this.mWebview = webview;
    }

    public void setTopHeight(int height) {
        this.mCurrentTopHeight = height;
    }

    /**
     * Animated value already applied by the snap animation, so each frame scrolls only the
     * difference.
     */
    int lastSd;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.mTopLayout == null || this.mWebviewLayout == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (this.mCurrentTopHeight == 0) {
            return super.dispatchTouchEvent(ev);
        }
        this.mCurrentX = ev.getRawX();
        this.mCurrentY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.mStartX = this.mCurrentX;
                this.mStartY = this.mCurrentY;
                this.mLastX = this.mCurrentX;
                this.mLastY = this.mCurrentY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                float scrollY = (float) this.mTopLayout.getScrollY();
                // Positive when the finger moves up, e.g. from y 500 to 480 gives dy 20, pushing
                // the header further out of view.
                float dy = this.mLastY - this.mCurrentY;
                sumdy += dy;
                if ((sumdy * dy) < 0) {
                    sumdy = dy;
                }
                Debug.v("value ", " scrollY:" + scrollY
                        + "  mCurrentTopHeight: " + mCurrentTopHeight + "  dy: " + dy
                        + "  mWebView.getScrollY(): " + mWebview.getScrollY()
                        + " action: " + ev.getAction() + " mCurrentY : " + mCurrentY);
                this.mLastX = this.mCurrentX;
                this.mLastY = this.mCurrentY;
                // Header fully shown and finger pulling down: nothing more to reveal, so the
                // children handle it.
                if (scrollY == 0.0f && dy < 0.0f) {
                    return super.dispatchTouchEvent(ev);
                }
                if (scrollY == ((float) this.mCurrentTopHeight) && dy > 0.0f) {
                    return super.dispatchTouchEvent(ev);
                }
                // Header hidden but the web view is scrolled down its page: the downward drag
                // scrolls the page first, and the header returns only once the page is at its top.
                if (scrollY == ((float) this.mCurrentTopHeight) && dy <= 0.0f && this.mWebview != null && this.mWebview.getScrollY() != 0) {
                    return super.dispatchTouchEvent(ev);
                }
                // A release within 10 px of the start on both axes counts as a tap and goes to the
                // children.
                if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(this.mStartX - this.mCurrentX) < 10.0f && Math.abs(this.mStartY - this.mCurrentY) < 10.0f) {
                    return super.dispatchTouchEvent(ev);
                }
                if (scrollY < 0.0f || scrollY > ((float) this.mCurrentTopHeight)) {
                    if (scrollY < 0.0f) {
                        return super.dispatchTouchEvent(ev);
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // Target relative to the current scroll: with top height 300 and scrollY 120,
                    // a net upward drag (sumdy > 0) gives 180, ending at 300; otherwise -120,
                    // ending at 0.
                    ValueAnimator animator = ValueAnimator.ofInt(new int[]{(int) (sumdy > 0 ? ((float) this.mCurrentTopHeight) - scrollY : -scrollY)});
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int slideDistance = ((Integer) animation.getAnimatedValue()).intValue();
                            DispatchTouchRl.this.mTopLayout.scrollBy(0, slideDistance - DispatchTouchRl.this.lastSd);
                            DispatchTouchRl.this.mWebviewLayout.scrollBy(0, slideDistance - DispatchTouchRl.this.lastSd);
                            Debug.v("slideDistance", slideDistance + " lastSd: " + lastSd + " scrollBy : " + (slideDistance - lastSd));
                            DispatchTouchRl.this.lastSd = slideDistance;
                        }
                    });
                    // Reset before start so the first frame's delta is measured from zero.
                    lastSd = 0;
                    animator.setDuration((long) 200);
                    animator.start();
                    Debug.d("sumdy", sumdy + " valueY: " + (sumdy > 0 ? ((float) mCurrentTopHeight) - scrollY : -scrollY));
                    return true;
                } else {
                    int scrollDistance;
                    // Clamp the step so scrollY stays within 0..top height: with height 300,
                    // scrollY 280 and dy 40 the step is 20; with scrollY 10 and dy -30 it is -10.
                    if (scrollY + dy < 0.0f) {
                        scrollDistance = (int) (-scrollY);
                    } else {
                        scrollDistance = (int) dy;
                    }
                    if (dy + scrollY > ((float) this.mCurrentTopHeight)) {
                        scrollDistance = (int) (((float) this.mCurrentTopHeight) - scrollY);
                    }
                    // Both layouts move by the same amount so the web view stays under the header;
                    // returning true keeps this move from the children.
                    this.mTopLayout.scrollBy(0, scrollDistance);
                    this.mWebviewLayout.scrollBy(0, scrollDistance);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
