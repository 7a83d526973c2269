/*
 * Logging contract with five levels, v, d, i, w and e. Each level takes a tag and a message,
 * optionally with a Throwable, and returns an int.
 */
package com.norletia.picqas.util.photoview.log;

/**
 * 日志接口，可以通过LogManager来自定义日志实现形式
 *
 */
public interface Logger {
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
}
