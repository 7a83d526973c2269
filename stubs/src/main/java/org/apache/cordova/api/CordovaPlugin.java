/* Stand-in for Apache Cordova 2.x (org.apache.cordova.api, not served): base class of a native plugin. */
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    /**
     * Runs {@code action} for the page, on the main thread. Answer through {@code callbackContext}.
     *
     * @return false when the action is unknown
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        return false;
    }
}
