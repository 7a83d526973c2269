/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova, not served): an Activity that shows a
 * Cordova page in {@link #appView}. A subclass may set its own layout and point appView at a
 * CordovaWebView in it before loadUrl; otherwise loadUrl creates one as the content view.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

public class DroidGap extends Activity {

    /** The web view that shows the page. */
    protected CordovaWebView appView;

    private final Bundle properties = new Bundle();

    /** Stores a Cordova setting (e.g. "loadUrlTimeoutValue", "splashscreen"); kept, not acted on. */
    public void setIntegerProperty(String name, int value) {
        properties.putInt(name, value);
    }

    /** The activity itself (Cordova's CordovaInterface.getActivity). */
    public Activity getActivity() {
        return this;
    }

    public void loadUrl(String url) {
        if (appView == null) {
            appView = new CordovaWebView(this);
            setContentView(appView);
        }
        appView.loadUrl(url);
    }

    /** Runs JavaScript in the page, from any thread. */
    public void sendJavascript(String statement) {
        if (appView != null) {
            appView.sendJavascript(statement);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appView != null) {
            appView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appView != null) {
            appView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (appView != null) {
            appView.stopLoading();
            appView.loadUrl("about:blank");
        }
        super.onDestroy();
    }
}
