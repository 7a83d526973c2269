package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds the first page of a message list: a pinned hot message, the page of messages and two
 * counts, plus a status and a message.
 */
public class MessageListFristPage {
    public int status;

    public String msg;

    /**
     * A plain boolean on the outer object, outside the nested result, so it can be set apart from
     * the fetched data.
     */
    public boolean isPostMessageInThisActivity;

    public MessageListFirstPage result;

    public class MessageListFirstPage {
        public TeacherMessageListItem hotMessage;
        public ArrayList<TeacherMessageListItem> messages;
        public int countMessage;
        public int countReplyer;
    }
}
