package com.norletia.imkit.commons;

import com.norletia.im.core.message.content.ABCMessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the message content class a message provider (IMessageProvider) draws. ABCUiKit reads it
 * at run time to pick the provider of each row.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ABCProvider {

    Class<? extends ABCMessageContent> messageContent();
}
