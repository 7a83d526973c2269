/*
 * Holds one of each: a student, a teacher, an audio set, a post and a special collection, stored
 * and read through paired setters and getters. Nothing links the slots, so any slot that was never
 * set reads back as null.
 */
package com.norletia.picqas.data;

public class DynamicData {

    private DynamicStudent student;
    private DynamicTeacher teacher;
    /**
     * AudioSet and DynamicSpecialCollection are named in full from the model package, while the
     * other three types come from this package.
     */
    private com.norletia.picqas.model.AudioSet audioSet;
    private DynamicPost post;
    private com.norletia.picqas.model.DynamicSpecialCollection specialCollection;


    /**
     * The getters carry a Dynamic prefix that the setters lack; for example, setStudent pairs with
     * getDynamicStudent.
     */
    public DynamicStudent getDynamicStudent() {
        return student;
    }

    public void setStudent(DynamicStudent student) {
        this.student = student;
    }

    public DynamicTeacher getDynamicTeacher() {
        return teacher;
    }

    public void setTeacher(DynamicTeacher teacher) {
        this.teacher = teacher;
    }

    public com.norletia.picqas.model.AudioSet getAudioSet() {
        return audioSet;
    }

    public void setAudioSet(com.norletia.picqas.model.AudioSet audioSet) {
        this.audioSet = audioSet;
    }

    public DynamicPost getDynamicPost() {
        return post;
    }

    public void setPost(DynamicPost post) {
        this.post = post;
    }

    public com.norletia.picqas.model.DynamicSpecialCollection getSpecialCollection() {
        return specialCollection;
    }

    public void setSpecialCollection(com.norletia.picqas.model.DynamicSpecialCollection specialCollection) {
        this.specialCollection = specialCollection;
    }
}
