/*
 * Bridges the image loader's callbacks for one bitmap stroke to a BitmapCallback. A finished load
 * first sizes the stroke and then hands over the bitmap, and a failed load reports onFailed.
 */
package com.melravan;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class BitmapLoadListener implements ImageLoadingListener {
	final BitmapStroke stroke;
	
	private final BitmapCallback callback;
	
	/**
	 * New a bitmap load listener
	 */
	BitmapLoadListener(BitmapStroke _stroke, BitmapCallback _callback) {
		stroke = _stroke;
		callback = _callback;
	}
	
	/**
	 * A cancelled load ends here and calls neither onLoaded nor onFailed, so the callback may
	 * never hear back.
	 */
	@Override
	public final void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		callback.onFailed();
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// Bounds start at the origin and use the width and height given to the stroke's
		// constructor, not the loaded bitmap's own size.
		stroke.setBounds(new PointF(0.0F, 0.0F), stroke.width, stroke.height);
		Log.d("BitmapStroke", "width" + stroke.width + " height " + stroke.height);
		callback.onLoaded(bitmap);
	}

	@Override
	public final void onLoadingCancelled(String imageUri, View view) {
		
	}
}
