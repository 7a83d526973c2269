/*
 * Keeps one stroke's points in three parallel arrays that grow as needed, and builds a Path from
 * them point by point, so drawing never has to rebuild it. The colour and width live only in the
 * paint handed to the base class, and the getters read them back from there. toBundle and
 * fromBundle save a stroke to a Bundle and rebuild it, and the rebuild replays each point through
 * addPoint so the path comes back too.
 */
package com.melravan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;

import java.util.Arrays;

/**
 * One pen stroke in view pixels: its points, each with the audio time (ms) it was drawn at, and
 * the colour and width of its paint.
 */
public final class Stroke extends BaseStroke {

	/**
	 * Index i of xs, ys and times is one point; only the first count entries are real, and the
	 * rest is spare room.
	 */
	private float[] xs = new float[32];
	private float[] ys = new float[32];
	private int[] times = new int[32];
	private int count = 0;
	private final Path path = new Path();

	public Stroke(int color, float width) {
		super(newPaint(color, width));
	}

	private static Paint newPaint(int color, float width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		return paint;
	}

	public void addPoint(float x, float y, int time) {
		// All three arrays double together, so they always keep the same length: the 33rd point
		// grows them from 32 to 64, the 65th to 128.
		if (count == xs.length) {
			xs = Arrays.copyOf(xs, count * 2);
			ys = Arrays.copyOf(ys, count * 2);
			times = Arrays.copyOf(times, count * 2);
		}
		xs[count] = x;
		ys[count] = y;
		times[count] = time;
		// The first point moves the pen and each later one adds a straight segment, so the path
		// always matches the arrays.
		if (count == 0) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
		count++;
	}

	public int getCount() {
		return count;
	}

	public float getX(int index) {
		return xs[index];
	}

	public float getY(int index) {
		return ys[index];
	}

	public int getTime(int index) {
		return times[index];
	}

	public int getColor() {
		return paint.getColor();
	}

	public float getWidth() {
		return paint.getStrokeWidth();
	}

	/**
	 * A single point, a tap, is drawn as a dot of the stroke's width.
	 */
	public void draw(Canvas canvas) {
		// With no points nothing is drawn.
		if (count == 1) {
			canvas.drawPoint(xs[0], ys[0], paint);
		} else if (count > 1) {
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Keys "color", "width", "x", "y", "time".
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("color", getColor());
		bundle.putFloat("width", getWidth());
		// The copies are cut to count, so the spare room is not saved.
		bundle.putFloatArray("x", Arrays.copyOf(xs, count));
		bundle.putFloatArray("y", Arrays.copyOf(ys, count));
		bundle.putIntArray("time", Arrays.copyOf(times, count));
		return bundle;
	}

	public static Stroke fromBundle(Bundle bundle) {
		Stroke stroke = new Stroke(bundle.getInt("color"), bundle.getFloat("width"));
		float[] x = bundle.getFloatArray("x");
		float[] y = bundle.getFloatArray("y");
		int[] time = bundle.getIntArray("time");
		// If any array is missing the stroke comes back with its paint but no points; the loop
		// runs over x's length, so y and time must be at least that long.
		if (x != null && y != null && time != null) {
			for (int i = 0; i < x.length; i++) {
				stroke.addPoint(x[i], y[i], time[i]);
			}
		}
		return stroke;
	}
}
