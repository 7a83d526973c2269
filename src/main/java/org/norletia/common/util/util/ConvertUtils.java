package org.norletia.common.util.util;

/**
 * Unit conversions by the screen density.
 */
public class ConvertUtils {

    /** Pixels to dp, rounded to the nearest whole dp. */
    public static int px2dp(float pxValue) {
        return (int) (pxValue / Utils.getDisplayMetrics().density + 0.5f);
    }
}
