package com.norletia.picqas.model;

/**
 * Holds a teacher's id, star count, names, an int gender, an identify code and a follow flag.
 */
public class InteractQuestionTeacher {
    public String id;
    public int star;
    public String name;
    public String nickname;
    public int gender;
    public int teacher_identify;
    public boolean isFollowed;
}
