package com.norletia.picqas.model;

/**
 * Holds an int status, a message, a result and the id of the removed message.
 */
public class MessageRemoveModel {
    public int status;
    public String msg;
    public String result;
    public String messageId;
}
