package com.norletia.picqas.model;

/**
 * Holds an int status, a message and the TeacherMessageListItem that was added.
 */
public class MessageAddModel {
    public int status;
    public String msg;
    public TeacherMessageListItem result;
}
