/*
 * Implements the core message callbacks: it sets each ABCMessage's conversation id and send
 * status, then hands the message to the conversation manager given at construction. Received,
 * sent, failed, sending and updated messages all go through setMessageRead; only the receive path
 * passes the caller's isSelf flag, and the others pass false. Save results go through
 * setMessageFlag instead. Media uploads are routed to MediaUploader by content type, and release
 * clears the manager. Every boolean handler returns true.
 */
package com.norletia.im.core.im;

import com.norletia.im.control.ABCConversationManager;
import com.norletia.im.core.handler.MessageHandler;
import com.norletia.im.core.listener.ABCResultUploadCallback;
import com.norletia.im.core.message.content.ABCMediaContent;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.plug.ABCVideoMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.core.message.type.ABCSendStatus;
import com.norletia.im.http.MediaUploader;

import org.norletia.common.util.util.ALog;

/**
 * IM核心默认实现
 */
public class DefaultMessageHandler implements MessageHandler {

    /**
     * The only collaborator. The constructor stores it without a check, but only release guards
     * against null.
     */
    private ABCConversationManager dispatcher;

    public DefaultMessageHandler(ABCConversationManager dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * 处理接收到的消息，交给会话管理器
     */
    @Override
    public boolean handleReceive(ABCMessage message, boolean isSelf) {
        // For private chats the conversation id is always the other party. If the current user is
        // A, a message A→B and a message B→A both get id B. For group chats the receiver is the
        // group, and other conversation types keep whatever id they arrived with.
        if (message.getConversationType() == ConversationType.PRIVATE) {
            // equals is called on the sender, so a received private message must have a non-null
            // sender.
            if (message.getSender().equals(ABCIMClient.getInstance().getCurUid())){
                // 自己的消息，则会话ID为对方的 ID
                message.setConversationId(message.getReceiver());
            } else {
                // 对方的消息，则会话ID为对方的 ID
                message.setConversationId(message.getSender());
            }
        } else if (message.getConversationType() == ConversationType.GROUP){
            message.setConversationId(message.getReceiver());
        }
        // The incoming message id is discarded, and the receive time is taken from the local clock
        // rather than from the message.
        message.setMessageId(null);
        message.setRecTimestamp(System.currentTimeMillis());
        dispatcher.setMessageRead(message,isSelf);
        return true;
    }

    /**
     * 发送成功，交给会话管理器
     */
    @Override
    public boolean handleSendSuccess(ABCMessage message) {
        message.setSendStatus(ABCSendStatus.SENT);
        dispatcher.setMessageRead(message,false);
        return true;
    }

    @Override
    public boolean handleSendFailure(ABCMessage message) {
        ALog.d("handleMessageFailure");
        message.setSendStatus(ABCSendStatus.FAILED);
        dispatcher.setMessageRead(message,false);
        return true;
    }

    @Override
    public boolean handleSending(ABCMessage message) {
        message.setSendStatus(ABCSendStatus.SENDING);
        // Unlike the receive path, this uses the receiver for every conversation type. This
        // matches the private-chat rule for the user's own messages.
        message.setConversationId(message.getReceiver());
        dispatcher.setMessageRead(message,false);
        return true;
    }

    @Override
    public void handleMessageUpdate(ABCMessage message) {
        dispatcher.setMessageRead(message,false);
    }

    @Override
    public void release() {
        if (dispatcher != null) dispatcher.clearAll();
    }

    @Override
    public void uploadMedia(ABCMessage message, ABCResultUploadCallback<ABCMessage> resultCallback) {
        // Only audio, image and video content is uploaded. Any other content, media or not, is
        // ignored, and resultCallback is never invoked.
        if (message.getMessageContent() instanceof ABCMediaContent) {
            ABCMediaContent content = (ABCMediaContent) message.getMessageContent();
            if (content instanceof ABCAudioMessage) {
                MediaUploader.getInstance().uploadAudio(message, (ABCAudioMessage) message.getMessageContent(), resultCallback);
            } else if (content instanceof ABCImageMessage) {
                MediaUploader.getInstance().uploadImage(message, (ABCImageMessage) message.getMessageContent(), resultCallback);
            } else if (content instanceof ABCVideoMessage) {
                MediaUploader.getInstance().uploadVideo(message, (ABCVideoMessage) message.getMessageContent(), resultCallback);
            }
        }
    }

    @Override
    public boolean handleSaved(ABCMessage message, boolean saveSuccess) {
        // Storage outcomes use setMessageFlag, not setMessageRead, and carry the save result
        // instead of an isSelf flag.
        dispatcher.setMessageFlag(message,saveSuccess);
        return true;
    }
}
