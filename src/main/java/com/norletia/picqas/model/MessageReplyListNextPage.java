package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds an int status, a message and one further page of replies.
 */
public class MessageReplyListNextPage {
    public int status;
    public String msg;
    public ArrayList<TeacherMessageListItem> result;
}
