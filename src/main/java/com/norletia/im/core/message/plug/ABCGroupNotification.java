package com.norletia.im.core.message.plug;

import com.norletia.im.core.message.content.ABCMessageContent;

/**
 * Base of group notification content (group created, member joined, renamed ...). The app's
 * subclass carries the ABCMessageTag and its ABCGroupNotificationSerializationMsg.
 */
public abstract class ABCGroupNotification extends ABCMessageContent {

    public abstract long getTimestamp();

    /**
     * Whether the notification updates the group's conversation.
     */
    public abstract boolean isUpdateConversion();

    public abstract boolean isCountUnRead();

    public abstract long getGroupId();
}
