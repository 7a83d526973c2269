/*
 * Holds a status and a message, with a result carrying a single boolean, hasNew.
 */
package com.norletia.picqas.model;

public class NewMsgStatusModel {
    public int status;
    public String msg;
    public NewMsgPrompt result;

    public class NewMsgPrompt {
        public boolean hasNew;
    }
}
