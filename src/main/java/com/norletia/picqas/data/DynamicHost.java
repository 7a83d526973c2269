package com.norletia.picqas.data;

/**
 * 动态宿主
 */
public class DynamicHost {

    /**
     * These are the model package types, separate from the same-named classes DynamicData uses
     * from this package.
     */
    private com.norletia.picqas.model.DynamicStudent student;

    private com.norletia.picqas.model.DynamicTeacher teacher;

    public com.norletia.picqas.model.DynamicStudent getDynamicStudent() {
        return student;
    }

    public void setStudent(com.norletia.picqas.model.DynamicStudent student) {
        this.student = student;
    }

    public com.norletia.picqas.model.DynamicTeacher getDynamicTeacher() {
        return teacher;
    }

    public void setTeacher(com.norletia.picqas.model.DynamicTeacher teacher) {
        this.teacher = teacher;
    }
}
