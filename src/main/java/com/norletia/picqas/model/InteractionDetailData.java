package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Groups the teacher, the student, a TeacherOffer and the message list; isFollowed is kept as a
 * string here.
 */
public class InteractionDetailData {
    public Teacher teacher;
    public Student student;
    public TeacherOffer teacherOffer;
    public String isFollowed;
    public ArrayList<InteractionMessage> learnMessages;
}
