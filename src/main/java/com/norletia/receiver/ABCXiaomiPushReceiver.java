/*
 * Handles Xiaomi push callbacks by passing each message to ABCPushReceiver with a Xiaomi-specific
 * action. Where that returns false, the message goes to PushReceiverUtil with its extra map
 * serialized to JSON by Gson. A successful registration binds the returned ID under "XIAOMI". As
 * an IM connection listener, the class also clears Xiaomi notifications once the IM client reports
 * a connection.
 */
package com.norletia.receiver;

import android.content.Context;

import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.listener.ABCConnectionStatusListener;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.push.receiver.ABCPushReceiver;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import org.norletia.common.util.util.ALog;

public class ABCXiaomiPushReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver implements ABCConnectionStatusListener {
    private static final String TAG = "XiaomiPush";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        ALog.dTag(TAG, "onReceivePassThroughMessage " + miPushMessage);

        if (!ABCPushReceiver.getInstance().recMessage(context, miPushMessage.getContent(), "io.norletia.push.intent.MI_MESSAGE_ARRIVED")) {
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // When ABCPushReceiver does not take the click, the content and the extras as JSON go to
        // PushReceiverUtil.onNotificationClick, which only logs them.
        if (!ABCPushReceiver.getInstance().onNotificationMessageClicked(context, miPushMessage.getContent(), "io.norletia.push.intent.MI_MESSAGE_CLICKED")) {
            {
                //CP可以自己解析消息内容，然后做相应的处理
                ALog.dTag(TAG, "onNotificationMessageClicked: ");
                PushReceiverUtil.onNotificationClick(context, miPushMessage.getContent(), new Gson().toJson(miPushMessage.getExtra()));
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // The fallback passes the extras JSON as the extra, so an image_id key in it makes
        // PushReceiverUtil post a QuestionEvent.
        if (!ABCPushReceiver.getInstance().recMessage(context, miPushMessage.getContent(), "io.norletia.push.intent.MI_MESSAGE_ARRIVED")) {
            ALog.dTag(TAG, "onNotificationMessageArrived " + miPushMessage);
            PushReceiverUtil.recMessage(context, miPushMessage.getContent(), new Gson().toJson(miPushMessage.getExtra()));
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();

        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument carries the registration ID. It is null when the list is
        // missing or empty.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            // A result code of 0 marks success, and failed registrations bind nothing.
            if (miPushCommandMessage.getResultCode() == 0L) {
                ALog.dTag(TAG, "onReceiveRegisterResult: ", cmdArg);
                ABCPushReceiver.getInstance().bindToken(context, cmdArg, "XIAOMI");
            }
        }
    }

    @Override
    public void onConnectStatusChange(ABCConnectState status) {

        // Clears the notifications on the first connection, then unregisters itself. Later state
        // changes no longer reach it until it is registered again.
        if (status == ABCConnectState.STATE_CONNECTED) {
            MiPushClient.clearNotification(ABCIMClient.getInstance().getContext());
            ABCIMClient.getInstance().unRegisterOnConnectListener(this);
        }

    }

    @Override
    public void onFail(int type) {

    }
}
