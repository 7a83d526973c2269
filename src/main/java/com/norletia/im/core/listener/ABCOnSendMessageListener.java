package com.norletia.im.core.listener;

import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.util.ABCErrorCode;

/**
 * Global listener on every message the client sends.
 */
public interface ABCOnSendMessageListener {

    /**
     * Called before the message goes out; the returned message is sent.
     */
    ABCMessage onSend(ABCMessage message);

    /**
     * Called when sending ended; errorCode is null on success.
     */
    void onSent(ABCMessage message, ABCErrorCode errorCode);
}
