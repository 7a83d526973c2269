/* Stand-in for the Testin crash agent's report envelope (not served): an action name plus a JSON data object. */
package com.testin.agent.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPayload {

    private String action;
    private JSONObject data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("data", data);
        } catch (JSONException e) {
            // keys are non-null, so put does not fail
        }
        return json;
    }
}
