package com.norletia.picqas.model;

/**
 * Holds one message with its type, plain and emoji content, times, and the names, image urls and
 * genders of both the student and the teacher.
 */
public class MessageContent {
    public String studentId;
    public String id;
    public String type;
    public String content;
    public String emojiContent;
    public String createTime;
    public String updateTime;
    public String teacherId;
    public String studentImageUrl;
    public String teacherImageUrl;
    public String teacherGender;
    public String studentGender;
    public String studentName;
    public String teacherName;
}
