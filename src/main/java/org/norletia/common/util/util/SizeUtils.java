package org.norletia.common.util.util;

/**
 * View sizes by the screen density.
 */
public class SizeUtils {

    /** dp to pixels, rounded to the nearest whole pixel. */
    public static int dp2px(int dpValue) {
        return (int) (dpValue * Utils.getDisplayMetrics().density + 0.5f);
    }
}
