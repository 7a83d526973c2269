/*
 * Stand-in for the Alipay SDK (not served), obfuscated result parser: reads a pay result string of
 * the form resultStatus={..};memo={..};result={..} into a c (status and memo).
 */
package com.alipay.android.app.msp;

public class d {

    private final String raw;

    public d(String raw) {
        this.raw = raw;
    }

    /** Parses the string; a missing part stays null. */
    public c a() {
        c result = new c();
        result.a = value("resultStatus");
        result.c = value("memo");
        return result;
    }

    private String value(String key) {
        if (raw == null) {
            return null;
        }
        String open = key + "={";
        int start = raw.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        if (end < start) {
            return raw.substring(start);
        }
        return raw.substring(start, end);
    }
}
