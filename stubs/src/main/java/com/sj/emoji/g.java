/*
 * Stand-in for the XhsEmoticonsKeyboard emoji module (com.sj.emoji, obfuscated; not served): the
 * span put on an emoji in the text. It draws the emoji characters it covers at the given size.
 */
package com.sj.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class g extends ReplacementSpan {

    private final int size;

    /** @param size emoji height in pixels (line height of the font); 0 or less keeps the text size */
    public g(int size) {
        this.size = size;
    }

    private Paint sized(Paint paint) {
        Paint p = new Paint(paint);
        if (size > 0) {
            p.setTextSize(size * 0.85f);
        }
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint p = sized(paint);
        if (fm != null) {
            Paint.FontMetricsInt own = paint.getFontMetricsInt();
            fm.ascent = own.ascent;
            fm.descent = own.descent;
            fm.top = own.top;
            fm.bottom = own.bottom;
            fm.leading = own.leading;
        }
        return Math.round(p.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, sized(paint));
    }
}
