/*
 * A stroke that shows an image from a path at a fixed width and height. loadBitmap starts an
 * asynchronous load through the shared image loader, and the result goes to a BitmapLoadListener.
 */
package com.melravan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.melravan.utils.BitmapUtil;

public final class BitmapStroke extends BaseStroke {
	
	private String path;
    private Bitmap bitmap;
    /**
     * Package-private so BitmapLoadListener can read them when it sets the bounds.
     */
    int width,height;
    private Context context ;

	public BitmapStroke(Context context,String path, int w ,int h,Paint paint) {
		super(paint);
		this.path = path;
		width = w ;
		height = h;
		this.context = context;
	}

	public final String getPath() {
		return path;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * The loaded bitmap is passed to the callback and not stored here; keeping it on the stroke
	 * takes a setBitmap call.
	 */
	public final void loadBitmap(BitmapCallback callback) {
		BitmapUtil.getImageLoaderInstance(context).loadImage(path, new BitmapLoadListener(this, callback));
	}
	
}
