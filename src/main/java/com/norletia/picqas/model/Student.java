package com.norletia.picqas.model;

/**
 * The student of an interaction. The field names equal the column values in
 * InteractionListTable.Columns.Student.
 */
public class Student {

	public String studentId;

	public String studentName;

	public String studentImgUrl;
}
