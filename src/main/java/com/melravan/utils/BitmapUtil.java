package com.melravan.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * dp/px conversion and the image loader the whiteboard loads pictures with.
 */
public final class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * Not rounded, since the results place strokes: 10 dp at density 3 gives 30.0.
	 */
	public static float dip2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float px2dip(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The shared ImageLoader, set up with the default configuration if nobody has set it up yet.
	 */
	public static ImageLoader getImageLoaderInstance(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}
}
