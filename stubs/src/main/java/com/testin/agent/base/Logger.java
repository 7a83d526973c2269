/* Stand-in for the Testin crash agent's logger (not served): writes to android.util.Log. */
package com.testin.agent.base;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
