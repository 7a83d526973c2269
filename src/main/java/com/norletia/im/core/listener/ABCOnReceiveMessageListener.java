package com.norletia.im.core.listener;

import com.norletia.im.core.message.system.ABCMessage;

/**
 * Hears received messages.
 */
public interface ABCOnReceiveMessageListener {

    /**
     * @param left true while more messages of the same batch are still to come
     */
    void onReceived(ABCMessage message, boolean left);

    /**
     * The sync of offline messages after connecting has finished.
     */
    void onSyncEnd();
}
