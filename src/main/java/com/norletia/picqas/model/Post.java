/*
 * A wide record used for both topics and replies: ids, author fields, counts, times as longs plus
 * create_at as a string, and images as a list or as one URL.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class Post {
    public String question_id;
    public long createtime;
    public long lastmodify;
    public String content;
    public String _id;
    public String author_id;
    public String best_reply;
    public int reply_count;
    /**
     * praise_count is a long, while reply_count and support_count are ints.
     */
    public long praise_count;
    public String title;
    public String url;
    public String create_at;
    public String author_mobile;
    public int support_count;

    public boolean isbestReply;
    public String reply_id;
    public int top_type;
    public boolean isbest;
    public int tag_id;
    public ArrayList<String> image_urls;
    public String image_url;
    public int sourcetype;
    public int type;

    public String imgUuid;


}
