package com.melravan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

/**
 * The board a recorded whiteboard is replayed on (PlayerFragment). PlayerHandler feeds it the
 * recorded touch events as MotionEvents in this view's pixels, each after setCurrentPaint, and it
 * draws them as DrawingCanvas drew them: down starts a stroke, move and up add points, cancel ends
 * it. The question image goes at setQimgXY and spans the width between equal margins, as on the
 * recording board. Touches of the user are not drawn.
 */
public class PlayerCanvas extends View {

	private final DrawingModel model;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF imageRect = new RectF();
	private Stroke current = null;
	private int color = -13421773;
	private float width;
	private float imageLeft = 0;
	private float imageTop = 0;
	private String pendingImage = null;
	private boolean resumed = true;

	public PlayerCanvas(Context context) {
		this(context, null);
	}

	public PlayerCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		model = new DrawingModel(context);
		width = DrawingCanvas.PEN_WIDTH_DP * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Colour and width in pixels of the stroke the next down starts.
	 */
	public void setCurrentPaint(int color, float width) {
		this.color = color;
		this.width = width;
	}

	/**
	 * Where the question image goes, in pixels. scale is already applied to x and y; the image's
	 * size follows from the board's width.
	 */
	public void setQimgXY(float x, float y, float scale) {
		imageLeft = x;
		imageTop = y;
	}

	/**
	 * Shows the question image at path. A board holds one image: a new one replaces the old one
	 * and the strokes over it.
	 */
	public void addBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return;
		}
		if (getWidth() <= 0) {
			pendingImage = path;
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = (int) (getWidth() - 2 * imageLeft);
		if (options.outWidth <= 0 || options.outHeight <= 0 || w <= 0) {
			return;
		}
		int h = (int) ((long) w * options.outHeight / options.outWidth);
		model.clearAll();
		current = null;
		final BitmapStroke stroke = new BitmapStroke(getContext(), "file://" + path, w, h, bitmapPaint);
		model.addBitmapStroke(stroke);
		stroke.loadBitmap(new BitmapCallback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				stroke.setBitmap(bitmap);
				invalidate();
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingImage != null && w > 0) {
			String path = pendingImage;
			pendingImage = null;
			addBitmap(path);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(DrawingCanvas.BOARD_COLOR);
		synchronized (model.lock) {
			for (BitmapStroke stroke : model.getBitmapStrokes()) {
				Bitmap bitmap = stroke.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					imageRect.set(stroke.getBounds());
					imageRect.offset(imageLeft, imageTop);
					canvas.drawBitmap(bitmap, null, imageRect, stroke.getPaint());
				}
			}
			for (Stroke stroke : model.getStrokes()) {
				stroke.draw(canvas);
			}
		}
	}

	/**
	 * The user's touches pass by; only the replayed events, handed straight to onTouchEvent, draw.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke(color, width);
			current.addPoint(event.getX(), event.getY(), 0);
			model.addStroke(current);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.addPoint(event.getX(), event.getY(), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				current.addPoint(event.getX(), event.getY(), 0);
				current = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			current = null;
			break;
		default:
			break;
		}
		if (resumed) {
			invalidate();
		}
		return true;
	}

	/**
	 * Wipes the strokes; the question image stays.
	 */
	public void reset() {
		model.clearStrokes();
		current = null;
		invalidate();
	}

	/**
	 * Takes back the last stroke, as an Undo in the record did.
	 */
	public void undo() {
		synchronized (model.lock) {
			ArrayList<Stroke> strokes = model.getStrokes();
			if (!strokes.isEmpty()) {
				Stroke removed = strokes.remove(strokes.size() - 1);
				if (removed == current) {
					current = null;
				}
			}
		}
		invalidate();
	}

	public void onResume() {
		resumed = true;
		invalidate();
	}

	/**
	 * Strokes keep arriving while paused; they are drawn on resume.
	 */
	public void onPause() {
		resumed = false;
	}

	public void saveState(Bundle outState) {
		outState.putBundle("PlayerCanvas", model.toBundle());
	}

	public void restoreState(Bundle savedState) {
		Bundle bundle = savedState != null ? savedState.getBundle("PlayerCanvas") : null;
		if (bundle == null) {
			return;
		}
		int count = bundle.getInt("StrokeCount");
		for (int i = 0; i < count; i++) {
			Bundle stroke = bundle.getBundle("Stroke" + i);
			if (stroke != null) {
				model.addStroke(Stroke.fromBundle(stroke));
			}
		}
		invalidate();
	}
}
