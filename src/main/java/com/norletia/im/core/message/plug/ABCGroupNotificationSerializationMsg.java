/*
 * Abstract decoder for group notifications carried as strings. unConvertMessage ignores its class
 * argument and hands the action string to the subclass's getMessageContent, while convertMessage
 * always returns null.
 */
package com.norletia.im.core.message.plug;

import com.norletia.im.core.message.system.ABCSerializationMsg;

public abstract class ABCGroupNotificationSerializationMsg extends ABCSerializationMsg<ABCGroupNotification> {

    public static final int NOTIFICATION_GROUP_CREATED = 1;
    public static final int NOTIFICATION_GROUP_DISBAND = 2;
    public static final int NOTIFICATION_GROUP_MEMBER_ADDED = 3;
    public static final int NOTIFICATION_GROUP_MEMBER_LEAVED = 4;
    public static final int NOTIFICATION_GROUP_NAME_UPDATED = 5;

    @Override
    public String convertMessage(ABCGroupNotification groupNotification) {
        return null;
    }

    @Override
    public ABCGroupNotification unConvertMessage(String action, Class<ABCGroupNotification> clazz) {
        return getMessageContent(action);
    }

    /**
     * Subclasses build the notification from the action string that unConvertMessage passes
     * straight through.
     */
    public abstract ABCGroupNotification getMessageContent(String jsonStr);
}
