package com.norletia.picqas.model;

/**
 * The teacher of an interaction. The field names equal the column values in
 * InteractionListTable.Columns.Teacher.
 */
public class Teacher {

	public String teacherId;

	public String teacherName;

	public String teacherImgUrl;
}
