/* Stand-in for the Testin crash agent's report builder (not served): builds JSON locally, caches in memory. */
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.entity.JsonPayload;
import com.testin.agent.model.CrashCache;
import com.testin.agent.model.ReportData;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender {

    private ReportSender() {
    }

    public static ReportData createReport(Context context, int code, int type, String tag, String title, String message) {
        return new ReportData(code, type, tag, title, message, LogUtils.getTimestamp());
    }

    public static JSONObject buildCrashData(ReportData data) {
        return toJson(data);
    }

    public static JSONObject buildExceptionData(ReportData data) {
        return toJson(data);
    }

    public static void saveToCache(Context context, ReportData data) {
        JsonPayload payload = new JsonPayload();
        payload.setAction("11".equals(data.getType()) ? "exception" : "submit");
        payload.setData(toJson(data));
        CrashCache.add(payload);
    }

    private static JSONObject toJson(ReportData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", data.getCode());
            json.put("type", data.getType());
            json.put("tag", data.getTag());
            json.put("title", data.getTitle());
            json.put("message", data.getMessage());
            json.put("time", data.getTime());
        } catch (JSONException e) {
            // keys are non-null, so put does not fail
        }
        return json;
    }
}
