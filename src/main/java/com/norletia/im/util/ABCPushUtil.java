/*
 * Tells IM push payloads apart from others and parses them: isImMessage checks that both
 * conversation fields are present, and decodeMessage maps the JSON onto ABCPushMessage with the
 * shared Gson.
 */
package com.norletia.im.util;

import com.norletia.im.core.im.MessageContentManager;
import com.norletia.im.mo.ABCPushMessage;
import com.google.gson.JsonSyntaxException;

import org.norletia.common.util.util.ALog;
import org.json.JSONException;
import org.json.JSONObject;

public class ABCPushUtil {

    public static ABCPushMessage decodeMessage(final String message) throws JsonSyntaxException {
        ALog.d("ABCPushUtil", "MiPushMessage", message);
        return MessageContentManager.getInstance().getGson().fromJson(message, ABCPushMessage.class);
    }

    public static boolean isImMessage(final String message) {
        boolean isImMsg = false;
        final JSONObject jo;
        try {
            // Malformed or non-object JSON throws JSONException, which is ignored, so the result
            // stays false.
            jo = new JSONObject(message);
            isImMsg = jo.has("conversationType") && jo.has("conversationId");
        } catch (final JSONException ignore) {
        }

        return isImMsg;
    }
}
