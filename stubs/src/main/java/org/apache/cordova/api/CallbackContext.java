/* Stand-in for Apache Cordova 2.x (org.apache.cordova.api, not served): answers one page call of a plugin. */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /** Calls the page's success callback without a value. */
    public void success() {
        send(true, null);
    }

    /** Calls the page's success callback with {@code message}. */
    public void success(JSONObject message) {
        send(true, message == null ? null : message.toString());
    }

    /** Calls the page's error callback with {@code message}. */
    public void error(String message) {
        send(false, message == null ? null : JSONObject.quote(message));
    }

    private void send(boolean ok, String jsonPayload) {
        if (finished) {
            return;
        }
        finished = true;
        webView.sendPluginResult(callbackId, ok, jsonPayload);
    }
}
