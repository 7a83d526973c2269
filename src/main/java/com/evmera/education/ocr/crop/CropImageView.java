package com.evmera.education.ocr.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted into the view and centred, with crop boxes (CropHighlightView) drawn on
 * top that the user can move and resize by touch.
 */
public class CropImageView extends ImageView {

	public final ArrayList<CropHighlightView> highlightViews = new ArrayList<CropHighlightView>();

	private BitmapHolder bitmapHolder;

	/** Bitmap-to-content matrix that fits the bitmap into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** Zoom and shift applied after baseMatrix (only shifts from centerImage here). */
	private final Matrix suppMatrix = new Matrix();
	/** baseMatrix followed by suppMatrix: what the view shows. */
	private final Matrix displayMatrix = new Matrix();

	private CropHighlightView motionHighlight;
	private int motionEdge = CropHighlightView.GROW_NONE;
	private float lastX;
	private float lastY;

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the holder's bitmap, fitted into the view. With resetSupp true any zoom or shift
	 * done earlier is dropped; otherwise it is kept.
	 */
	public void setBitmapHolder(BitmapHolder holder, boolean resetSupp) {
		bitmapHolder = holder;
		Bitmap bitmap = holder == null ? null : holder.getBitmap();
		super.setImageBitmap(bitmap);
		computeBaseMatrix();
		if (resetSupp) {
			suppMatrix.reset();
		}
		applyDisplayMatrix();
	}

	public void addHighlightView(CropHighlightView highlight) {
		highlight.setMatrix(highlightMatrix());
		highlightViews.add(highlight);
		invalidate();
	}

	/**
	 * The zoom factor over the fitted size; 1 when the bitmap is shown fitted.
	 */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Centres the bitmap in the view along the asked axes when it is smaller than the view, or
	 * closes any gap at an edge when it is larger.
	 */
	public void centerImage(boolean horizontal, boolean vertical) {
		if (bitmapHolder == null || bitmapHolder.getBitmap() == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmapHolder.getWidth(), bitmapHolder.getHeight());
		displayMatrix.mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (horizontal) {
			deltaX = centerDelta(rect.left, rect.right, getWidth() - getPaddingLeft() - getPaddingRight());
		}
		if (vertical) {
			deltaY = centerDelta(rect.top, rect.bottom, getHeight() - getPaddingTop() - getPaddingBottom());
		}
		suppMatrix.postTranslate(deltaX, deltaY);
		applyDisplayMatrix();
	}

	private static float centerDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size < viewSize) {
			return (viewSize - size) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A bitmap set before the first layout is fitted once the view knows its size.
		computeBaseMatrix();
		applyDisplayMatrix();
	}

	private void computeBaseMatrix() {
		baseMatrix.reset();
		if (bitmapHolder == null || bitmapHolder.getBitmap() == null) {
			return;
		}
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int bitmapWidth = bitmapHolder.getWidth();
		int bitmapHeight = bitmapHolder.getHeight();
		if (viewWidth <= 0 || viewHeight <= 0 || bitmapWidth <= 0 || bitmapHeight <= 0) {
			return;
		}
		float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((viewWidth - bitmapWidth * scale) / 2F, (viewHeight - bitmapHeight * scale) / 2F);
	}

	private void applyDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
		Matrix highlightMatrix = highlightMatrix();
		for (CropHighlightView highlight : highlightViews) {
			highlight.setMatrix(highlightMatrix);
		}
		invalidate();
	}

	/**
	 * Bitmap-to-view matrix for the crop boxes: ImageView draws the bitmap inside the padding,
	 * while boxes and touches use view coordinates.
	 */
	private Matrix highlightMatrix() {
		Matrix m = new Matrix(displayMatrix);
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CropHighlightView highlight : highlightViews) {
			highlight.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			motionHighlight = null;
			motionEdge = CropHighlightView.GROW_NONE;
			for (CropHighlightView highlight : highlightViews) {
				int edge = highlight.getHit(x, y);
				if (edge != CropHighlightView.GROW_NONE) {
					motionHighlight = highlight;
					motionEdge = edge;
					lastX = x;
					lastY = y;
					for (CropHighlightView other : highlightViews) {
						other.setFocus(other == highlight);
					}
					invalidate();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (motionHighlight != null) {
				motionHighlight.handleMotion(motionEdge, x - lastX, y - lastY);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			motionHighlight = null;
			motionEdge = CropHighlightView.GROW_NONE;
			break;
		default:
			break;
		}
		return true;
	}
}
