package com.norletia.picqas.model;

/**
 * Holds one audio entry for a question, with ids for the order, question and teachers, plus type,
 * url, duration, gold, name and a comment-audio flag.
 */
public class InteractQuestionAudio {
    public int wb_type;
    public String org_teacher_id;
    public String id;
    public String order_id;
    public String question_id;
    public String teacher_id;
    public int type;
    public String url;
    public int duration;
    public int gold;
    public String name;
    public boolean hasCommentAudio;
}
