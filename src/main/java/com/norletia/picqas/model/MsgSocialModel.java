package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Wraps a message list inside a nested Messages result, with a message text and a status.
 */
public class MsgSocialModel {
    public Messages result;
    public String msg;
    public int status;


    public class Messages {
        public ArrayList<MsgContent> messages;
    }

}
