/*
 * Holds one message to be stored or shown: the participants, the type, the content, times, state
 * and failure details, all kept as strings.
 */
package com.norletia.picqas.model;

public class Message {
    public String teacherId;
    public String studentId;
    public String sendMsgUserType;
    public String msgType;
    public String content;
    public String createTime;
    public String posterUrl;
    public String teacherOfferId;
    public String state;
    public String failedType;
    public String failedContent;

    /**
     * All eleven parameters are Strings, so swapping two arguments still compiles and quietly
     * fills the wrong fields. There is no id parameter, and the other eleven names match the
     * InteractionDetailTable Message columns.
     */
    public Message(String teacherId, String studentId, String sendMsgUserType, String msgType, String content, String createTime, String posterUrl, String teacherOfferId, String state, String failedType, String failedContent) {
        this.teacherId = teacherId;
        this.studentId = studentId;
        this.sendMsgUserType = sendMsgUserType;
        this.msgType = msgType;
        this.content = content;
        this.createTime = createTime;
        this.posterUrl = posterUrl;
        this.teacherOfferId = teacherOfferId;
        this.state = state;
        this.failedType = failedType;
        this.failedContent = failedContent;
    }
}
