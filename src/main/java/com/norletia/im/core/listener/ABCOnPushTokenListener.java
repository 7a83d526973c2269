package com.norletia.im.core.listener;

import com.norletia.im.mo.ABCPostDeviceToken;

/**
 * Hears the result of posting the push device tokens to the IM server.
 */
public interface ABCOnPushTokenListener {

    /**
     * @param bind true for a bind request, false for an unbind or delete
     */
    void onPushTokenResult(ABCPostDeviceToken deviceToken, boolean bind, boolean success);
}
