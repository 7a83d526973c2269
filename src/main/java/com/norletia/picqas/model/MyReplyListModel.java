/*
 * Wraps a status and a message around a result holding a total count and a list of MyReplyItem
 * entries.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class MyReplyListModel {
    public int status;
    public String msg;
    public MyReplyList result;

    public class MyReplyList {
        public int total;
        public ArrayList<MyReplyItem> topics;
    }
}
