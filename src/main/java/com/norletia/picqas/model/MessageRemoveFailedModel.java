package com.norletia.picqas.model;

/**
 * Holds an int status, a message and a string result.
 */
public class MessageRemoveFailedModel {
    public int status;
    public String msg;
    public String result;
}
