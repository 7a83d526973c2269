/*
 * Holds the strokes, bitmap strokes and images of one drawing. Writers synchronize on a shared
 * lock. toBundle writes only the plain strokes into a Bundle, and clearAll frees the bitmaps
 * before emptying every list.
 */
package com.melravan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.ArrayList;

public final class DrawingModel {

	/**
	 * Public so other code can hold the same monitor while reading the lists that the add and
	 * clear methods change under it.
	 */
	public Object lock = new Object();
	private ArrayList<Stroke> strokes;
	Context context;

	public DrawingModel(Context context) {
		this.context = context;
		init();
	}

	public DrawingModel(Context context, byte flag) {
		this.context = context;
		init();
	}

	private ArrayList<BitmapStroke> bitmapStrokes = new ArrayList<BitmapStroke>();

	private ArrayList<ImageItem> images = new ArrayList<ImageItem>();

	/**
	 * Static, so it is shared by all models, and each init overwrites it with the width of the
	 * close drawable.
	 */
	private static float closeIconWidth = 0;

	public static float getCloseIconWidth(){
		return closeIconWidth;
	}
	
	private void init() {
		strokes = new ArrayList<Stroke>();
		Drawable drawable = context.getResources().getDrawable(R.drawable.close);
		closeIconWidth = drawable.getIntrinsicWidth();
	}

	/**
	 *  将涂鸦内容存入Bundle
	 */
	public final Bundle toBundle() {
		final Bundle bundle = new Bundle();
		
		// With three strokes this writes StrokeCount 3 and the keys Stroke0, Stroke1 and Stroke2;
		// bitmap strokes and images are not written.
		bundle.putInt("StrokeCount", strokes.size());
		for (int i = 0; i < strokes.size(); i++) {
			final Stroke stroke = strokes.get(i);
			
			bundle.putBundle("Stroke" + i, stroke.toBundle());
		}
		
		return bundle;
	}

	public final void addStroke(Stroke stroke) {
		synchronized (lock) {

			strokes.add(stroke);

		}
	}

	/**
	 * Returns the list itself rather than a copy, so a read that must not overlap with addStroke
	 * or a clear should synchronize on lock.
	 */
	public final ArrayList<Stroke> getStrokes() {
		return strokes;
	}
	public final void addBitmapStroke(BitmapStroke bitmapStroke) {
		synchronized (lock) {
			bitmapStrokes.add(bitmapStroke);

		}
	}

	public final ArrayList<BitmapStroke> getBitmapStrokes() {
		return bitmapStrokes;
	}
	/**
	 * Bitmaps are recycled before the lists are emptied, and null or already recycled ones are
	 * skipped; a bitmap from these objects must not be drawn after this.
	 */
	public final void clearAll() {
		synchronized (lock) {
			strokes.clear();

			for (BitmapStroke bitmapStroke : bitmapStrokes) {
				Bitmap bitmap = bitmapStroke.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapStrokes.clear();

			for (ImageItem image : images) {
				Bitmap bitmap = image.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			images.clear();

		}
	}

	/**
	 * Bitmap strokes and images are kept, unlike in clearAll.
	 */
	public final void clearStrokes() {
		synchronized (lock) {
			strokes.clear();
		}
	}

}
