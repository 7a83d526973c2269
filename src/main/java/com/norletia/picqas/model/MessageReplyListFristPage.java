package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds the first page of replies: a top message, the page of replies and two counts, plus a
 * status, a message and a page-local post flag.
 */
public class MessageReplyListFristPage {
    public int status;

    public String msg;

    public boolean isPostMessageInThisActivity;

    public MessageReplyListFirstPage result;


    public class MessageReplyListFirstPage {
        public TeacherMessageListItem topMessage;
        public ArrayList<TeacherMessageListItem> messages;
        public int countMessage;
        public int countReplyer;
    }
}
