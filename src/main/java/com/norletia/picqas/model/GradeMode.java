package com.norletia.picqas.model;

/**
 * Envelope {status, msg, result} of a grade change. result holds the grade now stored for the
 * user. status 0 is success.
 */
public class GradeMode {

	public int status;

	public String msg;

	public GradeResult result;

	public class GradeResult {
		public String edu_grade;
		public int edu_grade_id;
	}
}
