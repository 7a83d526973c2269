/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): the debug logger that the app's
 * customised BridgeWebView.setIDebug took. The app's own loggers (BridgeDebugLogger, JsBridgeDebug)
 * implement it.
 */
package com.github.lzyzsd.jsbridge;

public interface IDebug {

    /** Debug message. */
    void d(String tag, String msg);

    /** Error message. */
    void e(String tag, String msg);
}
