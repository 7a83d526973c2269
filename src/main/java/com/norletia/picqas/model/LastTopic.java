package com.norletia.picqas.model;

/**
 * Holds one topic record. Every value is a string, counts such as reply_count and support_count
 * included, so numeric use needs parsing.
 */
public class LastTopic {

    public String _id;
    public String author_id;
    public String operate_time;
    public String createtime;
    public String tag_id;
    public String image_url;
    public String content;
    public String lastmodify;
    public String reply_count;
    public String support_count;
    public String __v;
    public String status;
    public String operator;
    public String check;
}
