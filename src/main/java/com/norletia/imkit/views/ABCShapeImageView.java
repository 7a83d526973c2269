/*
 * Clips the picture to a rounded rectangle the size of the view. onSizeChanged rebuilds the clip
 * path for each new size, and onDraw applies that path around the ImageView's own drawing.
 */
package com.norletia.imkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture with rounded corners (radius 6dp), as the picture cards of
 * the chat list.
 */
public class ABCShapeImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public ABCShapeImageView(Context context) {
        this(context, null);
    }

    public ABCShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ABCShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Corner radius in pixels is 6dp times the screen density, e.g. 6 × 2 = 12px at density 2.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        // The path is reset first; without it, each resize would add another rectangle to the old
        // path.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        // Before the first size change the path is empty, so drawing is not clipped.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        // Restoring to the saved count drops the clip, so the canvas is no longer clipped for
        // whatever draws after this view.
        canvas.restoreToCount(save);
    }
}
