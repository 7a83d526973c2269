package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, result} of one page of a friend's exercise books. status is a String, "0" on
 * success.
 */
public class FriendExerciseModel {

	public String status;

	public FriendExerciseResult result;

	public class FriendExerciseResult {
		/**
		 * Total number of books, shown as text in the list header.
		 */
		public String totalcount;

		public ArrayList<ExerciseItem> data;
	}
}
