package com.norletia.im.control;

import com.norletia.im.core.listener.ABCConnectionStatusListener;
import com.norletia.im.core.listener.ABCISendMessageCallback;
import com.norletia.im.core.listener.ABCOnReceiveMessageListener;
import com.norletia.im.core.listener.ABCOnSendMessageListener;
import com.norletia.im.core.listener.ABCOnSendNotify;
import com.norletia.im.core.listener.ABCOnVOIPMessageListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ABCVOIPControlMessage;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.mo.ABCPushMessage;

/**
 * The connection to the IM server as ABCIMClient drives it: log in with a uid and token, send and
 * receive messages, sync what arrived while offline, VOIP signalling and log out. Received and
 * sent messages are stored through the conversation manager; events go to the listeners set here.
 */
public interface ImController {

    /**
     * Connects (or reconnects, when the uid or token changed) and keeps the connection up until
     * disconnect(), logout(), a rejected token or a kick from the server.
     */
    void connect(String uid, String token);

    /**
     * Closes the connection and stops reconnecting; the uid and token are kept for the next
     * connect().
     */
    void disconnect();

    /**
     * Tells the server to drop the token, closes the connection and forgets the session.
     *
     * @param releaseStore also close the local message store of this user
     */
    void logout(boolean releaseStore, ABCResultCallback<Boolean> callback);

    /**
     * Stores the message as sending, uploads its media if any, sends it and stores the result.
     * The callback may be null.
     */
    void sendMessage(ABCMessage message, ABCISendMessageCallback callback);

    void sendVoipMessage(ABCVOIPControlMessage message, ABCResultCallback<ABCVOIPControlMessage> callback);

    void setVOIPListener(ABCOnVOIPMessageListener listener);

    /**
     * A VOIP signal that came through a vendor push while the app was not connected; it is handed
     * to the VOIP listener.
     */
    void setPushVOIPMessage(ABCPushMessage message);

    void setConversationManager(ABCConversationManager conversationManager);

    void setOnReceiveMessageListener(ABCOnReceiveMessageListener listener);

    void setOnSendNotify(ABCOnSendNotify listener);

    void setConnectionStatusListener(ABCConnectionStatusListener listener);

    void setOnSendMessageListener(ABCOnSendMessageListener listener);

    /**
     * The device id sent with the login; set before connect().
     */
    void setDeviceId(String deviceId);

    ABCConnectState getConnectState();

    /**
     * Fetches the group's messages newer than its stored sync key.
     */
    void syncGroupMsg(String groupId);
}
