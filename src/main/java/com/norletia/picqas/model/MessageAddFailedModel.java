package com.norletia.picqas.model;

/**
 * Holds an int status and a message.
 */
public class MessageAddFailedModel {
    public int status;
    public String msg;
}
