package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds an int status, a message and a list of MessageListItem entries. Each entry keeps all of
 * its values as strings.
 */
public class MessageListModel {
    public int status;
    public String msg;
    public ArrayList<MessageListItem> messages;

    /**
     * A non-static inner class; its field names match the MessageListTable column keys, with _id
     * in addition.
     */
    public class MessageListItem {
        public String _id;
        public String score;
        public String loginname;
        public String tag_id;
        public String status;
        public String from_user_id;
        public String image_url;
        public String contentid;
        public String contenttype;
        public String text;

        public String reply_text;
        public String type;
        public String createtime;
        public String profile_image_url;

    }
}
