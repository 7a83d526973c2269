/* Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): handler for calls without a registered name. */
package com.github.lzyzsd.jsbridge;

/** Answers every unknown call with an empty result so the page's callback still fires. */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
