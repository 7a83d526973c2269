package com.norletia.im.core.listener;

import com.norletia.im.core.message.system.ABCVOIPControlMessage;

/**
 * Hears VOIP control messages (call signalling) from the IM server.
 */
public interface ABCOnVOIPMessageListener {

    void onReceived(ABCVOIPControlMessage message);
}
