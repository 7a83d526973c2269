package com.norletia.picqas.model;

import android.net.Uri;

/**
 * The old teacher table. DBHelper drops it in V13ToV14; only the URI is still used.
 */
public class TeacherDbModel {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/teacher");
	}
}
