package com.norletia.im.kit.processor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class for registration with the IM kit at build time (ABCIMClient looks for the
 * generated com.norletia.im.ImRegister by reflection). The type says what is registered; the
 * values used in the code are the default 0 (message content and its provider), 1 (providers),
 * 4 (the system message class) and 5 (the system message serialization).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ABCRegister {

    int type() default 0;
}
