package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result} of a page of the exercise books open to the member; status 0 is
 * success.
 */
public class ExerciseBookListInMemberTimeResult {

	public int status;

	public String msg;

	public ExerciseBookListInMemberTimeModel result;

	/**
	 * One page: pageno is the page number (1 for the first page).
	 */
	public class ExerciseBookListInMemberTimeModel {
		public int pageno;
		public ArrayList<BdExerciseBookItem> data;
	}
}
