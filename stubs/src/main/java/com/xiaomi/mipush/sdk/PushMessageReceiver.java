/* Stand-in for the Xiaomi push SDK (not served): a receiver base that hands the push service's broadcasts to its callbacks. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Hands the push service's broadcast to the callbacks, as the SDK does. RECEIVE_MESSAGE has
     * "message_type": pass_through (the default) or clicked, with "content" and "extra" (a map of
     * strings), or register, with "token" and "code"; MESSAGE_ARRIVED is a shown notification.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"),
                (Map<String, String>) intent.getSerializableExtra("extra"));
        String type = intent.getStringExtra("message_type");
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (!"com.xiaomi.mipush.RECEIVE_MESSAGE".equals(intent.getAction())) {
            return;
        } else if ("register".equals(type)) {
            onReceiveRegisterResult(context, new MiPushCommandMessage("register",
                    Collections.singletonList(intent.getStringExtra("token")), intent.getLongExtra("code", 0)));
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
