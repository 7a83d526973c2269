/*
 * Holds one chat message between a teacher and a student, with every value kept as a string,
 * including both times.
 */
package com.norletia.picqas.model;

public class InteractionMessage {
    public String id;
    public String teacherId;
    public String studentId;
    public String sendMsgUserType;
    public String msgType;
    public String content;
    public String createTime;
    public String showTime;
}
