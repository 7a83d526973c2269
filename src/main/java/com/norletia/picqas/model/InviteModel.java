package com.norletia.picqas.model;

/**
 * Holds only a message text and an int status code.
 */
public class InviteModel {
    public String msg;
    public int status;
}
