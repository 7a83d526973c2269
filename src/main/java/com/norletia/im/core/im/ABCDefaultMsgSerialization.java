/*
 * Serializes message content to JSON and back using the Gson instance held by the
 * MessageContentManager singleton. Decoding picks its path by payload: non-empty text is parsed
 * into the requested class, while null or empty text yields a fresh instance from that class's
 * no-argument constructor.
 */
package com.norletia.im.core.im;

import android.text.TextUtils;

import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.system.ABCSerializationMsg;

/**
 * 默认序列化对象
 */
public class ABCDefaultMsgSerialization extends ABCSerializationMsg<ABCMessageContent> {
    @Override
    public String convertMessage(ABCMessageContent object) {
        return MessageContentManager.getInstance().getGson().toJson(object);
    }

    @Override
    public ABCMessageContent unConvertMessage(String content, Class obj) {
        ABCMessageContent messageContent = null;
        if (!TextUtils.isEmpty(content)) {
            // The cast is unchecked, so obj must name an ABCMessageContent subtype or a
            // ClassCastException is thrown.
            messageContent = (ABCMessageContent) MessageContentManager.getInstance()
                    .getGson().fromJson(content, obj);
        } else {
            try {
                messageContent = (ABCMessageContent) obj.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                // an empty payload with no usable constructor yields null
                messageContent = null;
            }
        }
        return messageContent;
    }
}
