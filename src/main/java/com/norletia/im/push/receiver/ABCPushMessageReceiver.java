package com.norletia.im.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norletia.im.mo.ABCPushMessage;
import com.norletia.im.mo.ABCUserInfo;
import com.norletia.im.push.notification.ABCNotificationInterface;

/**
 * Base of the app's receiver for IM push messages. ABCPushReceiver (vendor pushes), ABCIMClient
 * (messages that arrived over the connection) and the IM notifications (clicks) send it
 * broadcasts with the actions below, limited to the app's package. The app's subclass decides
 * what to do; when it returns false an arrived message is shown as a notification and a click
 * opens the app.
 */
public abstract class ABCPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "io.norletia.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.norletia.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_MI_MESSAGE_ARRIVED = "io.norletia.push.intent.MI_MESSAGE_ARRIVED";
    public static final String ACTION_MI_MESSAGE_CLICKED = "io.norletia.push.intent.MI_MESSAGE_CLICKED";

    private static final String EXTRA_PUSH_MESSAGE = "abc_push_message";
    private static final String EXTRA_PUSH_CONTENT = "abc_push_content";

    /**
     * @param pushContent the raw message text
     * @param action      one of the ACTION_ constants
     */
    public static void sendBroadcast(Context context, ABCPushMessage pushMessage, String pushContent, String action) {
        context.sendBroadcast(newIntent(context, pushMessage, pushContent, action));
    }

    /**
     * The broadcast intent sendBroadcast sends, for use in a PendingIntent.
     */
    public static Intent newIntent(Context context, ABCPushMessage pushMessage, String pushContent, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PUSH_MESSAGE, pushMessage);
        intent.putExtra(EXTRA_PUSH_CONTENT, pushContent);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        ABCPushMessage pushMessage = intent.getParcelableExtra(EXTRA_PUSH_MESSAGE);
        String pushContent = intent.getStringExtra(EXTRA_PUSH_CONTENT);
        String pushType = getPushType(action, pushMessage);

        if (ACTION_MESSAGE_ARRIVED.equals(action) || ACTION_MI_MESSAGE_ARRIVED.equals(action)) {
            // Messages for a logged-out user are dropped.
            if (getUserInfo() == null) {
                return;
            }
            if (!onNotificationMessageArrived(context, pushMessage, pushContent, pushType) && pushMessage != null) {
                ABCNotificationInterface.sendNotification(context, pushMessage);
            }
        } else if (ACTION_MESSAGE_CLICKED.equals(action) || ACTION_MI_MESSAGE_CLICKED.equals(action)) {
            if (!onNotificationMessageClicked(context, pushMessage, pushContent, pushType)) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
            }
        }
    }

    /**
     * Xiaomi actions come from the Xiaomi receiver. Other pushes are Huawei's; a message raised
     * inside the app has isPush() false.
     */
    @PushType
    private static String getPushType(String action, ABCPushMessage pushMessage) {
        if (ACTION_MI_MESSAGE_ARRIVED.equals(action) || ACTION_MI_MESSAGE_CLICKED.equals(action)) {
            return PushType.XIAOMI;
        }
        if (pushMessage != null && pushMessage.isPush()) {
            return PushType.HUAWEI;
        }
        return PushType.LOCAL;
    }

    /**
     * An IM message arrived. Return true when handled; false shows the default notification.
     *
     * @param pushContent the raw message text
     */
    public abstract boolean onNotificationMessageArrived(Context context, ABCPushMessage pushMessage, String pushContent, @PushType String pushType);

    /**
     * An IM notification was clicked. Return true when handled; false opens the app.
     */
    public abstract boolean onNotificationMessageClicked(Context context, ABCPushMessage pushMessage, String pushContent, @PushType String pushType);

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public abstract ABCUserInfo getUserInfo();
}
