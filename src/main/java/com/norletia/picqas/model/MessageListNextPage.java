package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds an int status, a message and one further page of TeacherMessageListItem.
 */
public class MessageListNextPage {
    public int status;
    public String msg;
    public ArrayList<TeacherMessageListItem> result;
}
