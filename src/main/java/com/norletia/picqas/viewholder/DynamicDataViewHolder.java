/*
 * Groups a student, teacher, post and audio-set holder in private fields, with no accessors in
 * this class.
 */
package com.norletia.picqas.viewholder;

public class DynamicDataViewHolder {
    private DynamicStudentViewHolder student;
    private DynamicTeacherViewHolder teacher;
    private DynamicPostViewHolder post;
    private DynamicAudioSetViewHolder audioSet;
}
