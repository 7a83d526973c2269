package com.norletia.picqas.model;

/**
 * Holds only an int status and a message.
 */
public class Model {

    public int status;
    public String msg;
}
