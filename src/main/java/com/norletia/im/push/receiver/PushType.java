package com.norletia.im.push.receiver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a String that names where a push came from: one of the constants below. The vendor
 * receivers pass XIAOMI and HUAWEI to ABCPushReceiver.bindToken.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface PushType {
    String XIAOMI = "XIAOMI";
    String HUAWEI = "HW";
    /**
     * Raised inside the app by ABCIMClient for a message that arrived over the IM connection.
     */
    String LOCAL = "LOCAL";
}
