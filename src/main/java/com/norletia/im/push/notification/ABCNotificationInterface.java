/*
 * Builds a notification for an incoming IM message and posts it under an id derived from its
 * conversation, or lets the badge helper post it. sendNotification records each id in a shared set
 * and bumps a running count. removeAllNotification cancels every recorded id and resets both. Both
 * methods change that state only while holding the set's lock, so a reset and a new message cannot
 * interleave.
 */
package com.norletia.im.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.norletia.im.mo.ABCPushMessage;
import com.norletia.im.push.receiver.ABCPushMessageReceiver;
import com.norletia.util.NotificationBadge;

import java.util.HashSet;
import java.util.Set;

/**
 * System notifications for IM messages: one per conversation, replaced by the next message of
 * that conversation. A click is broadcast to the app's ABCPushMessageReceiver.
 */
public class ABCNotificationInterface {

    /**
     * On Android 8.0 and later notifications go to this channel, which is created on first use and
     * named after the app.
     */
    private static final String CHANNEL_ID = "abc_im_message";

    /**
     * Ids of the notifications shown since the last removeAllNotification, and so the badge count.
     */
    private static final Set<Integer> shownIds = new HashSet<Integer>();
    /**
     * Messages notified since the last reset, passed to the badge helper. Unlike shownIds.size()
     * it counts every message: three messages in one conversation leave one id but a count of 3.
     */
    private static int messageCount = 0;

    private ABCNotificationInterface() {
    }

    public static void sendNotification(Context context, ABCPushMessage pushMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no notification service or no message, nothing is posted and the count is left
        // unchanged.
        if (manager == null || pushMessage == null) {
            return;
        }
        // Equal conversation type and id give an equal id, so the same number is the notification
        // id and the PendingIntent request code for that conversation.
        int id = (pushMessage.getConversationType() + ":" + pushMessage.getConversationId()).hashCode();

        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // Title falls back from the push title to the sender name to the app label.
        String title = !TextUtils.isEmpty(pushMessage.getPushTitle()) ? pushMessage.getPushTitle()
                : !TextUtils.isEmpty(pushMessage.getSenderName()) ? pushMessage.getSenderName()
                : appName;
        // Text falls back to the raw message content when no push content is given.
        String text = !TextUtils.isEmpty(pushMessage.getPushContent()) ? pushMessage.getPushContent()
                : pushMessage.getContent();

        // FLAG_UPDATE_CURRENT replaces the extras of the conversation's existing PendingIntent, so
        // a click delivers the newest message rather than the first. FLAG_IMMUTABLE is added from
        // API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, id,
                ABCPushMessageReceiver.newIntent(context, pushMessage, pushMessage.getContent(),
                        ABCPushMessageReceiver.ACTION_MESSAGE_CLICKED), flags);

        Notification.Builder builder;
        // From API 26 a notification must name a channel, so the channel is created if missing.
        // Older versions set sound and vibration on the notification itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        appName, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }
        int icon = context.getApplicationInfo().icon;
        // A small icon is required, so an app without an icon uses the platform chat icon.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(clickIntent);
        Notification notification = builder.build();

        // The id is recorded and counted before posting, so removeAllNotification can cancel it
        // even when the badge helper posted it.
        synchronized (shownIds) {
            shownIds.add(id);
            messageCount++;
            // On Xiaomi the badge helper posts the notification itself.
            if (!NotificationBadge.notifyWithBadge(context, id, notification, pushMessage, messageCount)) {
                manager.notify(id, notification);
            }
        }
    }

    /**
     * Removes the IM notifications shown since the last call and restarts the badge count.
     */
    public static void removeAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (shownIds) {
            if (manager != null) {
                // Only ids recorded by this process since the last reset are cancelled; other
                // notifications of the app stay.
                for (Integer id : shownIds) {
                    manager.cancel(id);
                }
            }
            shownIds.clear();
            messageCount = 0;
        }
    }
}
