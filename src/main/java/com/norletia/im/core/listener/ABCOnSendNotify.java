package com.norletia.im.core.listener;

import com.norletia.im.core.message.system.ABCMessage;

/**
 * Hears every change of an outgoing message's send state (sending, sent, failed).
 */
public interface ABCOnSendNotify {

    void onSendNotify(ABCMessage message);
}
