package com.norletia.picqas.bokecc.sdk.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size helpers for the video list views.
 */
public class ParamsUtil {

	/** Converts density-independent pixels to whole pixels for the screen of the context. */
	public static int dpToPx(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
