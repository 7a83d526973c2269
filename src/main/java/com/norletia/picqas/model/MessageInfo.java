package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds a list of TeacherMessageListItem together with a message count and a replier count.
 */
public class MessageInfo {
    public ArrayList<TeacherMessageListItem> messages;
    public int countMessage;
    public int countReplyer;
}
