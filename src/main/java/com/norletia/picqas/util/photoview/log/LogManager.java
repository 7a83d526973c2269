/*
 * Holds one process-wide Logger in a static field; it starts as a LoggerDefault, callers read it
 * with getLogger, and setLogger replaces it with whatever is passed, null included.
 */
package com.norletia.picqas.util.photoview.log;

/**
 * 自定义log的设置入口
 *
 */
public final class LogManager {

    private static Logger logger = new LoggerDefault();

    public static void setLogger(Logger logger) {
        LogManager.logger = logger;
    }

    public static Logger getLogger() {
        return logger;
    }

}
