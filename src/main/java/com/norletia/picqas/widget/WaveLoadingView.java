/*
 * Draws the wave as one filled path on each frame. onDraw builds the outline from the bottom-left
 * corner, along the sine curve, to the bottom-right corner, fills it, advances phase and, while
 * the view is shown, asks for another frame. There is no animator: the loop stops once isShown is
 * false.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norletia.picqas.R;

/**
 * Loading view: a sine wave filling the lower half of the view, moving sideways while the view
 * is shown.
 */
public class WaveLoadingView extends View {

    private static final float WAVE_SPEED = 0.15f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;

    public WaveLoadingView(Context context) {
        super(context);
        init();
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.b3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The angle below divides by width, so nothing is drawn until layout has given the view a
        // size.
        if (width == 0 || height == 0) {
            return;
        }
        float level = height / 2f;
        // With a height of 160, the water level is at 80 and the wave swings 10 px above and below
        // it.
        float amplitude = height / 16f;
        path.reset();
        path.moveTo(0, height);
        // Samples every 4 px, and one full sine period spans the width. At phase 0, x = width / 4
        // adds π/2, so the curve sits 1 amplitude below the level line there.
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * x / width + phase;
            path.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);

        // Redraw on the next frame while shown.
        phase += WAVE_SPEED;
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
