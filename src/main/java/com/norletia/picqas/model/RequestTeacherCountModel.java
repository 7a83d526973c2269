package com.norletia.picqas.model;

/**
 * Number of teachers the user already asked about the same question.
 */
public class RequestTeacherCountModel {

	public RequestTeacherCount result;

	public class RequestTeacherCount {
		public int teacherCount;
	}
}
