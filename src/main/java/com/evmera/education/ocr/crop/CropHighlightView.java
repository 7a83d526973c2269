package com.evmera.education.ocr.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The movable, resizable crop rectangle drawn over a CropImageView. The rectangle is kept in
 * bitmap coordinates and always stays inside the bitmap; the view's image matrix maps it to the
 * screen.
 */
public class CropHighlightView {

	static final int GROW_NONE = 1;
	static final int GROW_LEFT_EDGE = 1 << 1;
	static final int GROW_RIGHT_EDGE = 1 << 2;
	static final int GROW_TOP_EDGE = 1 << 3;
	static final int GROW_BOTTOM_EDGE = 1 << 4;
	static final int MOVE = 1 << 5;

	/** Touch tolerance around an edge and smallest on-screen side of the box, in dp. */
	private static final float HIT_TOLERANCE_DP = 24f;
	private static final float MIN_SIZE_DP = 32f;
	private static final float HANDLE_DP = 5f;

	private final CropImageView owner;
	private final float density;

	private final Matrix matrix = new Matrix();
	private final RectF imageRect = new RectF();
	private final RectF cropRect = new RectF();
	private boolean circle;
	private boolean maintainAspectRatio;
	private float aspectRatio = 1f;
	private boolean focused;

	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dimPaint = new Paint();
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropHighlightView(CropImageView owner) {
		this.owner = owner;
		this.density = owner.getResources().getDisplayMetrics().density;
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2f * density);
		outlinePaint.setColor(0xFFFF8A00);
		dimPaint.setStyle(Paint.Style.FILL);
		dimPaint.setColor(0x88000000);
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(Color.WHITE);
	}

	/**
	 * @param m           the image matrix (bitmap to view coordinates); a copy is kept
	 * @param imageRect   the bitmap bounds, e.g. (0, 0, width, height)
	 * @param cropRect    the initial crop rectangle in bitmap coordinates, clipped to imageRect
	 * @param circle      draw the box as an oval
	 * @param maintainAspectRatio keep the initial width:height ratio while resizing
	 */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
		this.matrix.set(m);
		this.imageRect.set(imageRect);
		this.cropRect.set(cropRect);
		if (!this.cropRect.intersect(this.imageRect)) {
			this.cropRect.set(this.imageRect);
		}
		this.circle = circle;
		this.maintainAspectRatio = maintainAspectRatio;
		if (this.cropRect.height() > 0) {
			aspectRatio = this.cropRect.width() / this.cropRect.height();
		}
	}

	public void setFocus(boolean focus) {
		focused = focus;
	}

	/**
	 * The crop rectangle in bitmap pixels, rounded to whole pixels and inside the bitmap.
	 */
	public Rect getCropRect() {
		return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
				Math.round(cropRect.right), Math.round(cropRect.bottom));
	}

	/**
	 * The crop rectangle as shown on the screen, in view pixels.
	 */
	public Rect getDisplayRect() {
		RectF r = new RectF();
		matrix.mapRect(r, cropRect);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	/**
	 * Called by the owner view whenever its image matrix changes.
	 */
	void setMatrix(Matrix m) {
		matrix.set(m);
	}

	void draw(Canvas canvas) {
		RectF r = new RectF();
		matrix.mapRect(r, cropRect);
		Path path = new Path();
		if (circle) {
			path.addOval(r, Path.Direction.CW);
		} else {
			path.addRect(r, Path.Direction.CW);
		}
		if (focused) {
			// Dims everything outside the box.
			Path outside = new Path(path);
			outside.setFillType(Path.FillType.INVERSE_WINDING);
			canvas.drawPath(outside, dimPaint);
		}
		canvas.drawPath(path, outlinePaint);
		if (focused) {
			float h = HANDLE_DP * density;
			float cx = r.centerX();
			float cy = r.centerY();
			canvas.drawCircle(r.left, cy, h, handlePaint);
			canvas.drawCircle(r.right, cy, h, handlePaint);
			canvas.drawCircle(cx, r.top, h, handlePaint);
			canvas.drawCircle(cx, r.bottom, h, handlePaint);
		}
	}

	/**
	 * Which edges (or MOVE for the inside) a touch at view point (x, y) grabs; GROW_NONE if
	 * none.
	 */
	int getHit(float x, float y) {
		RectF r = new RectF();
		matrix.mapRect(r, cropRect);
		float tolerance = HIT_TOLERANCE_DP * density;
		int edges = 0;
		boolean withinVertical = y >= r.top - tolerance && y < r.bottom + tolerance;
		boolean withinHorizontal = x >= r.left - tolerance && x < r.right + tolerance;
		if (withinVertical && Math.abs(r.left - x) < tolerance) {
			edges |= GROW_LEFT_EDGE;
		}
		if (withinVertical && Math.abs(r.right - x) < tolerance) {
			edges |= GROW_RIGHT_EDGE;
		}
		if (withinHorizontal && Math.abs(r.top - y) < tolerance) {
			edges |= GROW_TOP_EDGE;
		}
		if (withinHorizontal && Math.abs(r.bottom - y) < tolerance) {
			edges |= GROW_BOTTOM_EDGE;
		}
		// On a small box both opposite edges can be in reach; the nearer one wins.
		if ((edges & GROW_LEFT_EDGE) != 0 && (edges & GROW_RIGHT_EDGE) != 0) {
			edges &= Math.abs(r.left - x) <= Math.abs(r.right - x) ? ~GROW_RIGHT_EDGE : ~GROW_LEFT_EDGE;
		}
		if ((edges & GROW_TOP_EDGE) != 0 && (edges & GROW_BOTTOM_EDGE) != 0) {
			edges &= Math.abs(r.top - y) <= Math.abs(r.bottom - y) ? ~GROW_BOTTOM_EDGE : ~GROW_TOP_EDGE;
		}
		if (edges == 0) {
			edges = r.contains(x, y) ? MOVE : GROW_NONE;
		}
		return edges;
	}

	/**
	 * Moves the box or the grabbed edges by (dx, dy) view pixels.
	 */
	void handleMotion(int edges, float dx, float dy) {
		if (edges == GROW_NONE) {
			return;
		}
		Matrix inverse = new Matrix();
		if (!matrix.invert(inverse)) {
			return;
		}
		float[] delta = new float[]{dx, dy};
		inverse.mapVectors(delta);
		if (edges == MOVE) {
			moveBy(delta[0], delta[1]);
		} else {
			growBy(edges, delta[0], delta[1]);
		}
		owner.invalidate();
	}

	private void moveBy(float dx, float dy) {
		// The box keeps its size and is stopped at the bitmap's edges.
		dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
		dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
		cropRect.offset(dx, dy);
	}

	private void growBy(int edges, float dx, float dy) {
		float minSize = minImageSize();
		RectF r = new RectF(cropRect);
		// Each grabbed edge keeps the box at least minSize wide or high, and the bitmap's edge
		// always wins, so the box never leaves the bitmap.
		if ((edges & GROW_LEFT_EDGE) != 0) {
			r.left = Math.max(imageRect.left, Math.min(r.left + dx, r.right - minSize));
		}
		if ((edges & GROW_RIGHT_EDGE) != 0) {
			r.right = Math.min(imageRect.right, Math.max(r.right + dx, r.left + minSize));
		}
		if ((edges & GROW_TOP_EDGE) != 0) {
			r.top = Math.max(imageRect.top, Math.min(r.top + dy, r.bottom - minSize));
		}
		if ((edges & GROW_BOTTOM_EDGE) != 0) {
			r.bottom = Math.min(imageRect.bottom, Math.max(r.bottom + dy, r.top + minSize));
		}
		if (maintainAspectRatio) {
			keepAspectRatio(r, edges);
		}
		cropRect.set(r);
	}

	/**
	 * Makes r follow aspectRatio again after a resize, keeping the edges opposite the grabbed
	 * ones in place, and shrinks it if that would leave the bitmap.
	 */
	private void keepAspectRatio(RectF r, int edges) {
		boolean horizontal = (edges & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) != 0;
		boolean vertical = (edges & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) != 0;
		float width = r.width();
		float height = r.height();
		if (horizontal && (!vertical || width / aspectRatio >= height)) {
			height = width / aspectRatio;
		} else {
			width = height * aspectRatio;
		}
		boolean anchorRight = (edges & GROW_LEFT_EDGE) != 0;
		boolean anchorBottom = (edges & GROW_TOP_EDGE) != 0;
		float maxWidth = anchorRight ? r.right - imageRect.left : imageRect.right - r.left;
		float maxHeight = anchorBottom ? r.bottom - imageRect.top : imageRect.bottom - r.top;
		if (width > maxWidth) {
			width = maxWidth;
			height = width / aspectRatio;
		}
		if (height > maxHeight) {
			height = maxHeight;
			width = height * aspectRatio;
		}
		if (anchorRight) {
			r.left = r.right - width;
		} else {
			r.right = r.left + width;
		}
		if (anchorBottom) {
			r.top = r.bottom - height;
		} else {
			r.bottom = r.top + height;
		}
	}

	/**
	 * The smallest box side in bitmap pixels: MIN_SIZE_DP on screen, at most the bitmap's
	 * shorter side.
	 */
	private float minImageSize() {
		float[] v = new float[]{MIN_SIZE_DP * density, 0};
		Matrix inverse = new Matrix();
		if (matrix.invert(inverse)) {
			inverse.mapVectors(v);
		}
		float size = (float) Math.hypot(v[0], v[1]);
		return Math.max(1f, Math.min(size, Math.min(imageRect.width(), imageRect.height())));
	}

}
