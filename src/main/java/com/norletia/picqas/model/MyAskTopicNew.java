package com.norletia.picqas.model;

/**
 * Holds one question topic. Every value is a string, including counts, score, grade and the
 * is_accept flag, so each needs parsing before numeric or boolean use.
 */
public class MyAskTopicNew {

    public String _id;
    public String author_id;
    public String best_reply_userid;
    public String image_url;
    public String lastmodify;
    public String createtime;
    public String reply_count;
    public String outtime;
    public String top_type;
    public String content;
    public String is_accept;
    public String grade;
    public String subject;
    public String score;

}
