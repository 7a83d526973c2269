package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Groups the answer, audio and teacher lists for one question, plus an isPay flag.
 */
public class InteractQuestionResult {

    public ArrayList<InteractQuestionAnswer> answers;
    public ArrayList<InteractQuestionAudio> audios;
    public ArrayList<InteractQuestionTeacher> teacher;
    public boolean isPay;
}
