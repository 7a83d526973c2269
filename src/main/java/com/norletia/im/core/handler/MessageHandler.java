package com.norletia.im.core.handler;

import com.norletia.im.core.listener.ABCResultUploadCallback;
import com.norletia.im.core.message.system.ABCMessage;

/**
 * Steps a message goes through in the IM core: receiving, sending, saving and media upload.
 * DefaultMessageHandler hands each step to the conversation manager.
 */
public interface MessageHandler {

    /**
     * @param isSelf true when the message was sent by the current user (e.g. from another device)
     */
    boolean handleReceive(ABCMessage message, boolean isSelf);

    boolean handleSendSuccess(ABCMessage message);

    boolean handleSendFailure(ABCMessage message);

    boolean handleSending(ABCMessage message);

    void handleMessageUpdate(ABCMessage message);

    void release();

    void uploadMedia(ABCMessage message, ABCResultUploadCallback<ABCMessage> resultCallback);

    boolean handleSaved(ABCMessage message, boolean saveSuccess);
}
