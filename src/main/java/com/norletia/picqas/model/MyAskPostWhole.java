package com.norletia.picqas.model;

/**
 * Wraps a string status and message around one MyAskPostAll.
 */
public class MyAskPostWhole {
    public String status;
    public String msg;
    public MyAskPostAll result;
}
