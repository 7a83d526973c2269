package com.norletia.im.core.message.system;

/**
 * A VOIP control (call signalling) message exchanged with the IM server through the connection
 * controller; it is not stored as a chat message.
 */
public class ABCVOIPControlMessage {

    public String sender;
    public String receiver;
    /**
     * Kind of signal, e.g. invite, accept, hang up.
     */
    public int action;
    public String data;
    public long timestamp;

    public ABCVOIPControlMessage() {
    }
}
