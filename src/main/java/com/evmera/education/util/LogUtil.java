package com.evmera.education.util;

import android.util.Log;

/**
 * Log helpers of the camera and crop screens. A null message is logged as "null" instead of
 * making android.util.Log throw.
 */
public class LogUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
