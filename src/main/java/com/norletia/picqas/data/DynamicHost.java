/*
 * Holds a student and a teacher through getters and setters. Nothing ties the two fields together,
 * so both, one or neither may be set.
 */
package com.norletia.picqas.data;

/**
 * 动态宿主
 */
public class DynamicHost {

    /**
     * These are the same data package types that DynamicData uses.
     */
    private com.norletia.picqas.data.DynamicStudent student;

    private com.norletia.picqas.data.DynamicTeacher teacher;

    /**
     * Pairs with setStudent and returns null until that setter has been called.
     */
    public com.norletia.picqas.data.DynamicStudent getDynamicStudent() {
        return student;
    }

    public void setStudent(com.norletia.picqas.data.DynamicStudent student) {
        this.student = student;
    }

    public com.norletia.picqas.data.DynamicTeacher getDynamicTeacher() {
        return teacher;
    }

    public void setTeacher(com.norletia.picqas.data.DynamicTeacher teacher) {
        this.teacher = teacher;
    }
}
