package com.norletia.picqas.model;

/**
 * Envelope {status, result} of the user's grade id. status 0 is success.
 */
public class GradeIdMode {

	public int status;

	public GradeIdResult result;

	public class GradeIdResult {
		public int edu_grade_id;
	}
}
