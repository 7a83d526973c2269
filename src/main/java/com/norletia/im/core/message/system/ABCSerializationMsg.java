package com.norletia.im.core.message.system;

import com.norletia.im.core.message.content.ABCMessageContent;

/**
 * Turns message content into the raw text it travels and is stored as, and back. Named in
 * ABCMessageTag.serializationMessage; classes other than the default are created with their
 * no-arg constructor.
 */
public abstract class ABCSerializationMsg<T extends ABCMessageContent> {

    public abstract String convertMessage(T content);

    public abstract T unConvertMessage(String content, Class<T> clazz);
}
