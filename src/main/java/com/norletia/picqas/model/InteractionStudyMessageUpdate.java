package com.norletia.picqas.model;

/**
 * Holds a string status, a message and a result.
 */
public class InteractionStudyMessageUpdate {
    public String status;
    public String msg;
    public String result;
}
