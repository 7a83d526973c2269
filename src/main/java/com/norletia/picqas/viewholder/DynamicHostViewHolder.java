/*
 * Keeps a student holder and a teacher holder privately, with no accessors.
 */
package com.norletia.picqas.viewholder;

public class DynamicHostViewHolder {
    private DynamicStudentViewHolder student;
    private DynamicTeacherViewHolder teacher;
}
