/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova, not served): the WebView that hosts a
 * Cordova page. After each page load it defines cordova.exec(success, fail, service, action, args)
 * in the page and fires "deviceready"; exec runs the plugin registered as {@code service} on the
 * main thread and its CallbackContext answers the page. Plugins are named in res/xml/config.xml,
 * as <plugin name="Service" value="java.Class"/> or
 * <feature name="Service"><param name="android-package" value="java.Class"/></feature>.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView extends WebView {

    private static final String TAG = "CordovaWebView";
    private static final String NATIVE_NAME = "_cordovaNative";

    private static final String CORDOVA_JS = "(function() {"
            + "var nativeSide = window." + NATIVE_NAME + ";"
            + "var c = window.cordova || {}; var callbacks = {}; var seq = 0;"
            + "c.exec = function(success, fail, service, action, args) {"
            + "  var id = service + (++seq);"
            + "  callbacks[id] = {success: success, fail: fail};"
            + "  nativeSide.exec(service, action, id, JSON.stringify(args || [])); };"
            + "c.callbackFromNative = function(id, ok, payload) {"
            + "  var cb = callbacks[id]; if (!cb) { return; } delete callbacks[id];"
            + "  var f = ok ? cb.success : cb.fail; if (typeof f === 'function') { f(payload); } };"
            + "window.cordova = window.Cordova = window.PhoneGap = c;"
            + "var ev = document.createEvent('Events'); ev.initEvent('deviceready');"
            + "document.dispatchEvent(ev);"
            + "})();";

    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context) {
        super(context);
        init();
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(CORDOVA_JS, null);
            }
        });
        readConfig();
    }

    /** Reads the plugin names from res/xml/config.xml, if the app has one. */
    private void readConfig() {
        Context context = getContext();
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            String feature = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("plugin".equals(tag)) {
                        putPlugin(parser.getAttributeValue(null, "name"),
                                parser.getAttributeValue(null, "value"));
                    } else if ("feature".equals(tag)) {
                        feature = parser.getAttributeValue(null, "name");
                    } else if ("param".equals(tag) && feature != null
                            && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                        putPlugin(feature, parser.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
                    feature = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read config.xml", e);
        } finally {
            parser.close();
        }
    }

    private void putPlugin(String service, String className) {
        if (service != null && className != null) {
            pluginClasses.put(service, className);
        }
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
                plugins.put(service, plugin);
            } catch (Exception e) {
                Log.w(TAG, "cannot create plugin " + className, e);
            }
        }
        return plugin;
    }

    /** Runs JavaScript in the page, from any thread. */
    public void sendJavascript(final String statement) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(statement, null);
            }
        });
    }

    /** Hands a plugin result to the page callback {@code callbackId}; the payload is a JSON text or null. */
    public void sendPluginResult(String callbackId, boolean ok, String jsonPayload) {
        sendJavascript("window.cordova && cordova.callbackFromNative(" + JSONObject.quote(callbackId)
                + ", " + ok + ", " + (jsonPayload == null ? "undefined" : jsonPayload) + ");");
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Called by the page script on a WebView binder thread. */
    private class NativeSide {

        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId,
                final String argsJson) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    CallbackContext context = new CallbackContext(callbackId, CordovaWebView.this);
                    CordovaPlugin plugin = getPlugin(service);
                    if (plugin == null) {
                        context.error("Class not found");
                        return;
                    }
                    try {
                        JSONArray args = argsJson == null ? new JSONArray() : new JSONArray(argsJson);
                        if (!plugin.execute(action, args, context)) {
                            context.error("Invalid action");
                        }
                    } catch (JSONException e) {
                        context.error("JSON error");
                    }
                }
            });
        }
    }
}
