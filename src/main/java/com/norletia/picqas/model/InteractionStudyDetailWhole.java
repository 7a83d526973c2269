package com.norletia.picqas.model;

/**
 * Wraps a string status and an InteractionDetailData result; msg is private and has no accessor.
 */
public class InteractionStudyDetailWhole {
    public String status;
    private String msg;
    public InteractionDetailData result;
}
