package com.norletia.picqas.model;

/**
 * Envelope {status, msg, result} of the default grade (_id) and subject of the user.
 */
public class DefaultGradeAndSubjectMode {

	public int status;

	public String msg;

	public Result result;

	public class Result {
		public int _id;
		public int subject_id;
		public String subject_name;
	}
}
