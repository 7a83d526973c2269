package com.norletia.picqas.model;

/**
 * Event carrying a teacher id and two flags that tell an add apart from a remove. It also marks
 * whether the teacher detail view is involved.
 */
public class MessageAddRemoveEvent {
    public boolean isTeacherDetail = false;
    public boolean isAdd = false;
    public String teacherId= "";

    /**
     * This constructor leaves isAdd at its default of false, so it can only describe a
     * removal-style event.
     */
    public MessageAddRemoveEvent(boolean isTeacherDetail, String teacherId) {
        this.isTeacherDetail = isTeacherDetail;
        this.teacherId = teacherId;
    }

    public MessageAddRemoveEvent (boolean isTeacherDetail, boolean isAdd, String teacherId) {
        this.isTeacherDetail = isTeacherDetail;
        this.isAdd = isAdd;
        this.teacherId= teacherId;
    }
}
