package com.evmera.education.util;

/**
 * Guards buttons against repeated taps.
 */
public class ClickUtil {

	private static final long MIN_CLICK_INTERVAL = 500;

	private static long lastClickTime = 0;

	/**
	 * True when this tap comes less than 500 ms after the last accepted one. Only accepted taps
	 * move the reference time.
	 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastClickTime;
		if (elapsed >= 0 && elapsed < MIN_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
