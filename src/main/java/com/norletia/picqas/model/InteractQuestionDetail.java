package com.norletia.picqas.model;

/**
 * Wraps an int status and a message around one InteractQuestionResult.
 */
public class InteractQuestionDetail {
    public int status;
    public String msg;
    public InteractQuestionResult result;
}
