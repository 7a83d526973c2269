package com.norletia.im.core.message.content;

/**
 * Base of the content of SYSTEM conversation messages. The app registers its subclass with
 * ABCIMClient.registerSystemMessage, and the raw text of a system message is parsed into it.
 */
public abstract class ABCSystemMsgContent extends ABCMessageContent {

    /**
     * Kind of system message, compared by the app with its own constants.
     */
    public abstract String getSystemType();

    public abstract long getTimestamp();

    /**
     * Whether this message creates a conversation when none exists.
     */
    public abstract boolean isCreateConversion();

    /**
     * Whether this message counts as unread.
     */
    public abstract boolean isCountUnRead();
}
