/*
 * Parses a JSON string into a GroupNotifyMessage with Gson and returns it as a group notification.
 */
package com.norletia.chat.plug.serialization;

import com.norletia.chat.plug.message.group.GroupNotifyMessage;
import com.norletia.im.core.message.plug.ABCGroupNotification;
import com.norletia.im.core.message.plug.ABCGroupNotificationSerializationMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GroupNotifyMessageSerialization extends ABCGroupNotificationSerializationMsg {
    @Override
    public ABCGroupNotification getMessageContent(String str) {
        Gson gson = new GsonBuilder().create();
        GroupNotifyMessage messageContent = null;
        // A parse failure is printed and swallowed, so the caller gets null instead of an
        // exception.
        try {
            messageContent = gson.fromJson(str, GroupNotifyMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageContent;
    }
}
