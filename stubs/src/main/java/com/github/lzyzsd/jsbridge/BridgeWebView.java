/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, the app's customised copy; not served):
 * a WebView with a small Java <-> JavaScript bridge.
 *
 * Page side: after each page load a script defines window.WebViewJavascriptBridge with
 * callHandler(name, data, callback), registerHandler(name, fn), send(data, callback) and init(fn),
 * and fires the document event "WebViewJavascriptBridgeReady". Java side: registerHandler makes a
 * BridgeHandler callable from the page; callHandler calls a page handler and routes its answer to
 * the CallBackFunction by callback id. Calls made before the page is ready wait in a queue.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    private static final String NATIVE_NAME = "__jsBridgeNative";

    private static final String BRIDGE_JS = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var nativeBridge = window." + NATIVE_NAME + ";"
            + "var handlers = {}; var callbacks = {}; var defaultHandler = null; var seq = 0;"
            + "function toText(d) { if (d === undefined || d === null) { return null; }"
            + "  return typeof d === 'string' ? d : JSON.stringify(d); }"
            + "function callHandler(name, data, callback) {"
            + "  if (typeof data === 'function') { callback = data; data = null; }"
            + "  var id = '';"
            + "  if (callback) { id = 'js_cb_' + (++seq); callbacks[id] = callback; }"
            + "  nativeBridge.send(name === undefined ? null : name, toText(data), id); }"
            + "function fromNative(text) {"
            + "  var msg = JSON.parse(text);"
            + "  if (msg.responseId) { var cb = callbacks[msg.responseId];"
            + "    if (cb) { delete callbacks[msg.responseId]; cb(msg.responseData); } return; }"
            + "  var respond = function(r) { if (msg.callbackId) { nativeBridge.respond(msg.callbackId, toText(r)); } };"
            + "  var h = handlers[msg.handlerName] || defaultHandler;"
            + "  if (h) { h(msg.data, respond); } else { respond(null); } }"
            + "window.WebViewJavascriptBridge = {"
            + "  callHandler: callHandler,"
            + "  send: function(data, callback) { callHandler(null, data, callback); },"
            + "  registerHandler: function(name, fn) { handlers[name] = fn; },"
            + "  init: function(fn) { defaultHandler = fn; },"
            + "  _fromNative: fromNative };"
            + "var ev = document.createEvent('Events'); ev.initEvent('WebViewJavascriptBridgeReady');"
            + "ev.bridge = window.WebViewJavascriptBridge; document.dispatchEvent(ev);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    private final List<String> pending = new ArrayList<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private IDebug debug;
    private boolean bridgeReady;
    private long callbackSeq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_NAME);
        setWebViewClient(new BridgeClient());
    }

    public void setIDebug(IDebug debug) {
        this.debug = debug;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page handler {@code handlerName}; its answer goes to {@code callBack} (may be null). */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                JSONObject msg = new JSONObject();
                try {
                    msg.put("handlerName", handlerName);
                    if (data != null) {
                        msg.put("data", data);
                    }
                    if (callBack != null) {
                        String id = "java_cb_" + (++callbackSeq);
                        responseCallbacks.put(id, callBack);
                        msg.put("callbackId", id);
                    }
                } catch (JSONException e) {
                    log(true, "callHandler " + handlerName + ": " + e);
                    return;
                }
                log(false, "callHandler " + handlerName + " " + data);
                dispatch(msg.toString());
            }
        });
    }

    private void dispatch(String message) {
        if (!bridgeReady) {
            pending.add(message);
            return;
        }
        evaluateJavascript("window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._fromNative("
                + JSONObject.quote(message) + ");", null);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void log(boolean error, String msg) {
        if (debug == null) {
            return;
        }
        if (error) {
            debug.e(TAG, msg);
        } else {
            debug.d(TAG, msg);
        }
    }

    /** Called by the page script; runs on a WebView binder thread, so work moves to the main thread. */
    private class NativeSide {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
                    if (handler == null) {
                        log(false, "no handler for " + handlerName + ", using the default one");
                        handler = defaultHandler;
                    }
                    CallBackFunction responder = new CallBackFunction() {
                        @Override
                        public void onCallBack(String responseData) {
                            if (callbackId == null || callbackId.length() == 0) {
                                return;
                            }
                            JSONObject msg = new JSONObject();
                            try {
                                msg.put("responseId", callbackId);
                                msg.put("responseData", responseData == null ? JSONObject.NULL : responseData);
                            } catch (JSONException e) {
                                return;
                            }
                            dispatch(msg.toString());
                        }
                    };
                    log(false, "page calls " + handlerName + " " + data);
                    if (handler != null) {
                        handler.handler(data, responder);
                    }
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction function = responseCallbacks.remove(callbackId);
                    if (function != null) {
                        function.onCallBack(data);
                    }
                }
            });
        }
    }

    private class BridgeClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Messages are queued again from every page start until that page finishes. In
            // JsBridge, the startup queue is used only until the first page finishes and is then
            // set to null, so later calls are dispatched at once.
            bridgeReady = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            evaluateJavascript(BRIDGE_JS, null);
            bridgeReady = true;
            List<String> queued = new ArrayList<String>(pending);
            pending.clear();
            for (String message : queued) {
                dispatch(message);
            }
        }
    }
}
