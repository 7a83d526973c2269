/*
 * Shared fallback for push payloads from several vendors. recMessage reads an extra JSON object
 * and posts a QuestionEvent on the default EventBus when the object has an image_id.
 * onNotificationClick only logs.
 */
package com.norletia.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.norletia.picqas.event.QuestionEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import org.norletia.common.util.util.ALog;

/**
 * 自定义推送接收工具类
 */
public class PushReceiverUtil {
    private static final String TAG = "PushReceiverUtil";


    public static boolean recMessage(Context context, String content, String extra) {
        ALog.dTag(TAG, "recMessage: ", content, extra);
        // no extras to parse
        if (TextUtils.isEmpty(extra)) {
            return true;
        }
        JsonParser jsonParser = new JsonParser();
        // The extra must be a JSON object, and malformed text or any other JSON throws. For
        // example, {"image_id":"42"} posts QuestionEvent("42"). The method returns true whenever
        // it returns.
        JsonObject jsonObject = (JsonObject) jsonParser.parse(extra);

        if (jsonObject.has("image_id")) {
            EventBus.getDefault().post(new QuestionEvent(jsonObject.get("image_id").getAsString()));
        }
        return true;
    }


    public static void onNotificationClick(Context context, String content, String extra) {
        ALog.dTag(TAG, "onNotificationClick: ", content, extra);
    }
}
