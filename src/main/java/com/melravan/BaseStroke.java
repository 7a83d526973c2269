package com.melravan;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Something drawn on a board with a paint, inside bounds.
 */
public class BaseStroke {

	protected final Paint paint;

	protected final RectF bounds = new RectF();

	public BaseStroke(Paint paint) {
		this.paint = paint;
	}

	public final Paint getPaint() {
		return paint;
	}

	/**
	 * origin (10, 20) with 100 x 50 gives bounds from (10, 20) to (110, 70).
	 */
	public final void setBounds(PointF origin, int width, int height) {
		bounds.set(origin.x, origin.y, origin.x + width, origin.y + height);
	}

	public final RectF getBounds() {
		return bounds;
	}
}
