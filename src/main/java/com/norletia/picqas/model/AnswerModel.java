/*
 * Gson model of one question with its answer, tag, score and audio. Each @SerializedName key names
 * the JSON field, so question_html reads question_body_html and quesiton_answer reads
 * question_answer. Missing keys keep the initial values: empty strings, score 0, subject -1 and an
 * empty AudioModel.
 */
package com.norletia.picqas.model;

import com.google.gson.annotations.SerializedName;

public class AnswerModel {
    @SerializedName("question_id")
    public String question_id = "";
    @SerializedName("question_body")
    public String question_body = "";
    @SerializedName("question_body_html")
    public String question_html = "";
    @SerializedName("answer_analysis")
    public String answer_analysis = "";
    @SerializedName("question_tag")
    public String question_tag = "";
    @SerializedName("question_answer")
    public String quesiton_answer = "";
    @SerializedName("score")
    public double score = 0;
    @SerializedName("subject")
    public int subject = -1;
    @SerializedName("image_id")
    public String image_id = "";
    @SerializedName("audio")
    public AudioModel audio = new AudioModel();

    /**
     * Has no initial value, so it stays null when the key is absent.
     */
    @SerializedName("image_url")
    public String image_url;
}
