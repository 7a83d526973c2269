package org.norletia.common.util.util;

import com.norletia.picqas.util.Debug;

/**
 * Logging for the IM, chat and push code. Calls go through com.norletia.picqas.util.Debug, so the
 * app's debug level governs them too. The contents are joined with spaces; a single argument is
 * logged under the tag "ALog".
 */
public class ALog {

    private static final String DEFAULT_TAG = "ALog";

    public static void d(Object msg) {
        Debug.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object... contents) {
        Debug.d(tag, join(contents));
    }

    /** Same as d(tag, contents). */
    public static void dTag(String tag, Object... contents) {
        Debug.d(tag, join(contents));
    }

    public static void i(String tag, Object... contents) {
        Debug.i(tag, join(contents));
    }

    public static void e(Object msg) {
        Debug.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object... contents) {
        Debug.e(tag, join(contents));
    }

    private static String join(Object[] contents) {
        if (contents == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.valueOf(contents[i]));
        }
        return sb.toString();
    }
}
