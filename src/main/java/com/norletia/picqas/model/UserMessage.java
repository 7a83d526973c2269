package com.norletia.picqas.model;

import android.net.Uri;

/**
 * The table of circle messages (MsgContent rows), read and written by MessageDao and
 * MsgCursorLoader. The table name is spelled "cirlce_message".
 */
public class UserMessage {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/cirlce_message");
	}
}
