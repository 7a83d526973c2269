package com.melravan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The question image on the board: shown at the view's width, moved with one finger and zoomed
 * with two (from half to four times the fitted size). currentBitmapWidth/Height and
 * getImageX/getImageY give where the image now is, in view pixels.
 */
public class ZoomImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	public float currentBitmapWidth;
	public float currentBitmapHeight;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private int mode = NONE;
	private float lastX;
	private float lastY;
	private float lastDistance;
	private float fitScale = 1.0f;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		fitWidth();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitWidth();
	}

	/**
	 * Scales the image to the view's width at the top left corner.
	 */
	private void fitWidth() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() <= 0) {
			return;
		}
		fitScale = (float) getWidth() / drawable.getIntrinsicWidth();
		matrix.setScale(fitScale, fitScale);
		apply();
	}

	private void apply() {
		setImageMatrix(matrix);
		matrix.getValues(values);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			currentBitmapWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
			currentBitmapHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
		}
	}

	public float getImageX() {
		return values[Matrix.MTRANS_X];
	}

	public float getImageY() {
		return values[Matrix.MTRANS_Y];
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastDistance = distance(event);
				if (lastDistance > 10.0f) {
					mode = ZOOM;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				apply();
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float distance = distance(event);
				if (distance > 10.0f) {
					float factor = distance / lastDistance;
					float scale = values[Matrix.MSCALE_X] * factor;
					// Keeps the image between half and four times its fitted size.
					if (scale < fitScale * 0.5f) {
						factor = fitScale * 0.5f / values[Matrix.MSCALE_X];
					} else if (scale > fitScale * 4.0f) {
						factor = fitScale * 4.0f / values[Matrix.MSCALE_X];
					}
					float midX = (event.getX(0) + event.getX(1)) / 2.0f;
					float midY = (event.getY(0) + event.getY(1)) / 2.0f;
					matrix.postScale(factor, factor, midX, midY);
					lastDistance = distance;
					apply();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// The finger left on the screen drags on from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			mode = DRAG;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		default:
			break;
		}
		return true;
	}
}
