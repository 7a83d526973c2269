package com.norletia.im.annotation;

import com.norletia.im.core.im.ABCDefaultMsgSerialization;
import com.norletia.im.core.message.system.ABCSerializationMsg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags a message content class. MessageContentManager reads it by reflection at run time: the
 * action name is the objName a message travels and is stored under, and the serialization class
 * turns the content into its raw text and back.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ABCMessageTag {

    /**
     * Unique name of the content type, e.g. "ABC:Text".
     */
    String actionName();

    /**
     * Storage flag of the content type. The tags in the code use 0 (customer messages) and 1
     * (recall and time/event rows); ordinary chat content keeps the default 3 (stored and counted).
     */
    int flag() default 3;

    /**
     * Serializer used for this content. MessageContentManager reuses its shared instance for the
     * default and creates any other class with its no-arg constructor.
     */
    Class<? extends ABCSerializationMsg> serializationMessage() default ABCDefaultMsgSerialization.class;
}
