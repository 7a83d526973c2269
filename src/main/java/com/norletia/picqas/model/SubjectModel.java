package com.norletia.picqas.model;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result} of the question subjects, cached by SubjectData in the subjects
 * table. status 0 is success.
 */
public class SubjectModel {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/subjects");
	}

	public int status;

	public String msg;

	public ArrayList<SubjectItem> result;

	/**
	 * A subject row. SubjectData stores subjectId in the subjectID column and orderId in ordId.
	 */
	public class SubjectItem {
		public int status;
		public String imageUrl;
		public String description;
		public int subjectId;
		public String name;
		public int orderId;
	}
}
