/*
 * Receives Tencent XG push callbacks. A successful registration stores the token with
 * PrefAppStore. Text messages and shown notifications go to PushReceiverUtil.recMessage with their
 * custom content as the extra, and clicks go to PushReceiverUtil.onNotificationClick. The
 * unregister and tag callbacks only log.
 */
package com.norletia.receiver;

import android.content.Context;

import com.norletia.picqas.prefs.PrefAppStore;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.norletia.common.util.util.ALog;

public class XGPushReceiver extends XGPushBaseReceiver {
    /**
     * Every log line in this class uses this tag, whatever the callback.
     */
    private static final String TAG = "onNotifactionClickedResult";

    @Override
    public void onRegisterResult(Context context, int resultCode, XGPushRegisterResult register) {
        // The token is logged before the result code is checked, so failed registrations are
        // logged too.
        ALog.dTag(TAG, "onRegisterResult: " + register.getToken());
        // The token is stored only when registration succeeds.
        if (resultCode == SUCCESS) {
            PrefAppStore.setPushToken(context, register.getToken());
        }
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
        ALog.dTag(TAG, "onUnregisterResult: ");
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        ALog.dTag(TAG, "onSetTagResult: ");
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        ALog.dTag(TAG, "onDeleteTagResult: ");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        // The custom content is the JSON extra. If it holds an image_id, PushReceiverUtil posts a
        // QuestionEvent for it.
        String content = xgPushTextMessage.getContent();
        String custom = xgPushTextMessage.getCustomContent();
        ALog.dTag(TAG, "onTextMessage: ", content, custom, xgPushTextMessage.getTitle());
        PushReceiverUtil.recMessage(context, content, custom);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        // Clicks end in PushReceiverUtil.onNotificationClick, which only logs, and nothing else is
        // done with them.
        String content = xgPushClickedResult.getContent();
        String customContent = xgPushClickedResult.getCustomContent();
        ALog.dTag(TAG, "onNotifactionClickedResult: ", content, customContent, xgPushClickedResult.getTitle());
        PushReceiverUtil.onNotificationClick(context, content, customContent);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        // Shown notifications take the same path as text messages, so an image_id in the custom
        // content posts a QuestionEvent here too.
        String content = xgPushShowedResult.getContent();
        String customContent = xgPushShowedResult.getCustomContent();
        ALog.dTag(TAG, "onNotifactionShowedResult: ", content, customContent, xgPushShowedResult.getTitle());
        PushReceiverUtil.recMessage(context, content, customContent);
    }
}
