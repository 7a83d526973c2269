package com.norletia.picqas.util;

/**
 * Null-safe string checks used by the screens before they show or parse text.
 */
public class StringUtils {

    /**
     * True for null and for "". Whitespace counts as content, so " " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
