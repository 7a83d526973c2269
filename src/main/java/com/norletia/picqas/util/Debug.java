/*
 * Gates calls to the Android log behind one process-wide level held in a static field, so setting
 * that level once silences every less important message. Each wrapper names the level it logs at
 * and forwards to Log only when the current level is at least that verbose.
 */
package com.norletia.picqas.util;

import android.util.Log;

public final class Debug {

    public static enum DebugLevel implements Comparable<DebugLevel> {
        NONE,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE;

        public static DebugLevel ALL = DebugLevel.VERBOSE;

        /**
         * True when this level's ordinal is at or above the argument's. For example, with the
         * current level INFO (3), a DEBUG (4) message fails 3 >= 4 and is dropped, while a WARNING
         * (2) message passes.
         */
        private boolean isSameOrLessThan(final DebugLevel pDebugLevel) {
            return this.compareTo(pDebugLevel) >= 0;
        }

    }
    
    /**
     * Starts at VERBOSE, so every wrapper logs until setDebugLevel lowers it. NONE drops
     * everything, because each wrapper asks for ERROR or higher.
     */
    private static DebugLevel sDebugLevel = DebugLevel.ALL;

    public static DebugLevel getDebugLevel() {
        return Debug.sDebugLevel;
    }

    public static void setDebugLevel(final DebugLevel pDebugLevel) {
        if(pDebugLevel == null) {
            throw new IllegalArgumentException("pDebugLevel must not be null!");
        }

        Debug.sDebugLevel = pDebugLevel;
    }

    public static void v(String tag, String pMessage) {
        if(Debug.sDebugLevel.isSameOrLessThan(DebugLevel.VERBOSE)) {
            Log.v(tag, pMessage);
        }
    }

    public static void d(String tag, String pMessage) {
        if(Debug.sDebugLevel.isSameOrLessThan(DebugLevel.DEBUG)) {
            Log.d(tag, pMessage);
        }
    }

    public static void i(String tag, String pMessage) {
        if(Debug.sDebugLevel.isSameOrLessThan(DebugLevel.INFO)) {
            Log.i(tag, pMessage);
        }
    }

    /**
     * The Throwable-only overloads log under a fixed tag rather than a caller-supplied one.
     */
    public static void w(final Throwable pThrowable) {
        if(Debug.sDebugLevel.isSameOrLessThan(DebugLevel.WARNING)) {
            Log.w("LiveEngine", "warning", pThrowable);
        }
    }

    public static void w(final String tag, final String pMessage) {
        if(Debug.sDebugLevel.isSameOrLessThan(DebugLevel.WARNING)) {
            Log.w(tag, pMessage);
        }
    }

    public static void e(final Throwable pThrowable) {
        if(Debug.sDebugLevel.isSameOrLessThan(DebugLevel.ERROR)) {
            Log.e("LiveEngine", "Error", pThrowable);
        }
    }

    public static void e(final String tag, final String pMessage) {
        if(Debug.sDebugLevel.isSameOrLessThan(DebugLevel.ERROR)) {
            Log.e(tag, pMessage);
        }
    }
}
