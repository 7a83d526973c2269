package com.norletia.im.util;

/**
 * Text checks of the IM module.
 */
public class ABCTextUtils {

    private ABCTextUtils() {
    }

    /**
     * true for null, "" and text of only white space.
     */
    public static boolean ckIsEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
