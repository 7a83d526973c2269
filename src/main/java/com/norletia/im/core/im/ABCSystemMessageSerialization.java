package com.norletia.im.core.im;

import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.content.ABCSystemMsgContent;

/**
 * Parses the raw text of SYSTEM conversation messages. The app registers its subclass with
 * ABCIMClient.registerSystemSerialization; MessageContentManager creates it with its no-arg
 * constructor and uses it as an ABCDefaultMsgSerialization, so parsing goes to
 * getMessageContent.
 */
public abstract class ABCSystemMessageSerialization extends ABCDefaultMsgSerialization {

    @Override
    public ABCMessageContent unConvertMessage(String content, Class obj) {
        return getMessageContent(content);
    }

    public abstract ABCSystemMsgContent getMessageContent(String content);
}
