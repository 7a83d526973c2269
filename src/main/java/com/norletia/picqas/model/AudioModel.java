/*
 * Audio entry with its id, gold cost, duration, url, linked question and payment flags. Every
 * field starts at an empty or zero value.
 */
package com.norletia.picqas.model;

/**
 * 实体类，对应音频
 */
public class AudioModel {
    public String id = "";
    public int gold = 0;
    public int duration = 0;
    public String url = "";
    public String question_id = "";
    public boolean hasPay = false;
    public boolean is_pay = false;
    public boolean hasNewAudio = false;
    public boolean hasCommentAudio = false;
}
