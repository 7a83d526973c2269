package com.norletia.picqas.model;

/**
 * Holds one message row joined with its teacher-offer and teacher details, plus two read markers.
 * Every field is a string, so any flag or time must be parsed before it is used.
 */
public class InteractionStudyDetailItem {

    public String id;
    public String teacherId;
    public String studentId;
    public String sendMsgUserType;
    public String msgType;
    public String content;
    public String createTime;
    public String updateTime;
    public String isStudentRead;
    public String teacherOfferId;
    public String teacherOfferType;
    public String teacherName;
    public String teacherImgUrl;
    public String isRead;
    
}
