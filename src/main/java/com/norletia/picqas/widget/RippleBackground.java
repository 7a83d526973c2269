/*
 * Animates concentric filled circles. One ValueAnimator sweeps progress from 0 to 1 every three
 * seconds without end, and each update stores the value and invalidates the view so onDraw
 * repaints. The animator field also acts as the running flag: start returns early while it is set,
 * stop and detaching from the window clear it, and onDraw draws nothing without it.
 */
package com.norletia.picqas.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norletia.picqas.R;

/**
 * Draws circles that grow from the centre and fade out, one after another, while the ripple
 * animation runs. Nothing is drawn while it is stopped.
 */
public class RippleBackground extends View {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * The current point in the cycle, from 0 to 1, shared by all circles; each circle offsets it
     * by its own share.
     */
    private float progress;

    public RippleBackground(Context context) {
        super(context);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
    }

    /** Starts the ripples; does nothing if they already run. */
    public void startRippleAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Stops the ripples and clears them. */
    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            // Setting the field to null lets a later start build a new animator instead of
            // returning early.
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator on detach; otherwise it would keep invalidating a view
        // that is no longer in a window.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int color = getResources().getColor(R.color.b3);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Each circle is a fixed fraction of a cycle behind the previous one.
            float fraction = (progress + (float) i / RIPPLE_COUNT) % 1f;
            // setColor also replaces the alpha, so the alpha has to be set after it.
            paint.setColor(color);
            // Alpha falls from about 127 at the centre to 0 at the edge. For example, progress 0.5
            // with i = 1 gives fraction 0.833, alpha (int)(255 * 0.167 * 0.5) = 21, and a radius
            // of 0.833 of maxRadius.
            paint.setAlpha((int) (255 * (1f - fraction) * 0.5f));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
    }
}
