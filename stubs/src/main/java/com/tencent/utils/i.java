/* Stand-in for the QQ Open SDK (not served), obfuscated text helper: e(String) tells whether a string is empty. */
package com.tencent.utils;

public final class i {

    private i() {
    }

    /** True when s is null or has length 0. */
    public static boolean e(String s) {
        return s == null || s.length() == 0;
    }
}
