/*
 * Callback through which a prepared chat message is handed over for sending.
 */
package com.norletia.chat.listener;

import com.norletia.im.core.message.system.ABCMessage;

public interface ABCChatListener {

    void sendMessage(ABCMessage abcMessage);
}
