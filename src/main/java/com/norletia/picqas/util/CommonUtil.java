package com.norletia.picqas.util;

/**
 * Text helpers for list rows.
 */
public class CommonUtil {

    /**
     * Cuts text longer than maxLength characters to its first maxLength characters followed by
     * "...". Shorter text and null are returned unchanged.
     */
    public static String cutMaxString(int maxLength, String text) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
