package com.norletia.util;

import com.github.lzyzsd.jsbridge.IDebug;
import com.norletia.picqas.util.Debug;

/**
 * Sends the answer page's JsBridge debug output (AnswerFragment) to the app's Debug log.
 */
public class JsBridgeDebug implements IDebug {

    @Override
    public void d(String tag, String msg) {
        Debug.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Debug.e(tag, msg);
    }
}
