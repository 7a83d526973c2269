package com.norletia.picqas.model;

/**
 * Holds one answered question: its id, a plain and an HTML body, an int subject, a tag, the answer
 * and its analysis.
 */
public class InteractQuestionAnswer {
    public String question_id;
    public String question_body_html;
    public String question_body;
    public int subject;
    public String question_tag;
    public String question_answer;
    public String answer_analysis;
}
