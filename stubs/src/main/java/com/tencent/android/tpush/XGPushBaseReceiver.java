/* Stand-in for the Tencent XG push SDK (not served): a receiver base that hands the push service's broadcasts to its callbacks. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /** The result code of a call that succeeded; the register feedback's "code" defaults to it. */
    public static final int SUCCESS = 0;

    /**
     * Hands the push service's broadcast to the callbacks, as the SDK does. PUSH_MESSAGE is a text
     * message (extras title, content, custom_content); FEEDBACK has "feedback": register (token,
     * code), clicked or showed (a notification, with the same extras as a message).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom_content");
        String feedback = intent.getStringExtra("feedback");
        if ("com.tencent.android.tpush.action.PUSH_MESSAGE".equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
        } else if ("register".equals(feedback)) {
            onRegisterResult(context, intent.getIntExtra("code", 0), new XGPushRegisterResult(intent.getStringExtra("token")));
        } else if ("clicked".equals(feedback)) {
            onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom));
        } else if ("showed".equals(feedback)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
