package com.norletia.picqas.model;

import android.net.Uri;

/**
 * The replylist table of cached replies, written by ReplyData and read by
 * AnswerDetailCursorLoader.
 */
public class ReplyListTable {

	public static final class ReplyListColumns {
		/**
		 * The content:// style URL for this table. The path is the table name the Provider
		 * serves, "replylist".
		 */
		public static final Uri REPLYLISTURI = Uri.parse("content://com.norletia.picqas/replylist");
	}
}
