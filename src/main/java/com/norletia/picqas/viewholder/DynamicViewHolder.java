/*
 * Per-row container for a feed list: an int type plus a DynamicOtherLayout and one slot for each
 * of nine card-specific holders, each with its own getter and setter. Nothing in this class ties
 * the type value to which slot is filled, and no setter checks its argument, so each getter
 * returns null until its setter has run. Getter names differ from field names, and only some
 * setters end in ViewHolder, so match the exact accessor names when you add or use a slot.
 */
package com.norletia.picqas.viewholder;

public class DynamicViewHolder{
    /**
     * Defaults to 0. It is stored as given, with no range check.
     */
    private int type;

    /**
     * Stays null until setDynamicOtherLayout is called.
     */
    private DynamicOtherLayout dynamicOtherLayout;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public DynamicOtherLayout getDynamicOtherLayout() {
        return dynamicOtherLayout;
    }

    public void setDynamicOtherLayout(DynamicOtherLayout dynamicOtherLayout) {
        this.dynamicOtherLayout = dynamicOtherLayout;
    }



    /**
     * The getter is getTeacherSellExerciseViewHolder, but the setter is setTeacherSellExercise,
     * without the suffix.
     */
    private TeacherSellExerciseViewHolder teacherSellExercise;

    public TeacherSellExerciseViewHolder getTeacherSellExerciseViewHolder() {
        return teacherSellExercise;
    }

    public void setTeacherSellExercise(TeacherSellExerciseViewHolder teacherSellExercise) {
        this.teacherSellExercise = teacherSellExercise;
    }

    private TeacherSharePostViewHolder teacherSharePost;

    public TeacherSharePostViewHolder getTeacherSharePostViewHolder() {
        return teacherSharePost;
    }

    /**
     * This setter and setStudentShareSpecialCollectionViewHolder are the only two setters here
     * that end in ViewHolder.
     */
    public void setTeacherSharePostViewHolder(TeacherSharePostViewHolder teacherSharePost) {
        this.teacherSharePost = teacherSharePost;
    }

    private StudentFollowTeacherViewHolder studentFollowTeacher;

    public StudentFollowTeacherViewHolder getStudentFollowTeacherViewHolder() {
        return studentFollowTeacher;
    }

    public void setStudentFollowTeacher(StudentFollowTeacherViewHolder studentFollowTeacher) {
        this.studentFollowTeacher = studentFollowTeacher;
    }

    private StudentSharePostViewHolder studentSharePost;

    public StudentSharePostViewHolder getStudentSharePostViewHolder() {
        return studentSharePost;
    }

    public void setStudentSharePost(StudentSharePostViewHolder studentSharePost) {
        this.studentSharePost = studentSharePost;
    }

    /**
     * The field name studentBuyExercise differs from its type and accessors, which both say
     * ShareBuyExercise.
     */
    private StudentShareBuyExerciseViewHolder studentBuyExercise;

    public StudentShareBuyExerciseViewHolder getStudentShareBuyExerciseViewHolder() {
        return studentBuyExercise;
    }

    public void setStudentShareBuyExercise(StudentShareBuyExerciseViewHolder studentBuyExercise) {
        this.studentBuyExercise = studentBuyExercise;
    }

    private StudentAddFriendViewHolder studentAddFriend;

    public StudentAddFriendViewHolder getStudentAddFriendViewHolder() {
        return studentAddFriend;
    }

    public void setStudentAddFriend(StudentAddFriendViewHolder studentAddFriend) {
        this.studentAddFriend = studentAddFriend;
    }

    private RecommendExerciseViewHolder recommendExercise;

    public RecommendExerciseViewHolder getRecommendExerciseViewHolder() {
        return recommendExercise;
    }

    public void setRecommendExercise(RecommendExerciseViewHolder recommendExercise) {
        this.recommendExercise = recommendExercise;
    }

    private RecommendTeacherViewHolder recommendTeacher;

    public RecommendTeacherViewHolder getRecommendTeacherViewHolder() {
        return recommendTeacher;
    }

    public void setRecommendTeacher(RecommendTeacherViewHolder recommendTeacher) {
        this.recommendTeacher = recommendTeacher;
    }

    /**
     * The field is named specialCollection, while both accessors use the full
     * StudentShareSpecialCollectionViewHolder name.
     */
    private StudentShareSpecialCollectionViewHolder specialCollection;

    public StudentShareSpecialCollectionViewHolder getStudentShareSpecialCollectionViewHolder() {
        return specialCollection;
    }

    public void setStudentShareSpecialCollectionViewHolder(StudentShareSpecialCollectionViewHolder specialCollection) {
        this.specialCollection = specialCollection;
    }
}
