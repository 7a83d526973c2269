/* Stand-in for the Testin crash agent's log helpers (not served). */
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

    private static long timestamp;

    private LogUtils() {
    }

    /** Sets the report time; null means now. */
    public static void setTimestamp(Long time) {
        timestamp = time != null ? time.longValue() : System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
