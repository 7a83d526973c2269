package com.norletia.picqas.model;

import android.net.Uri;

/**
 * Row of the old favorite table, written by FavoriteData.
 */
public class Favorite {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/favorite");
	}

	public String user_name;
	public String questionId;
	public String imgUuid;
	public String imgPath;
	public String img_url;
	public int status;
	public long timeStamp;
	public long updateTimestamp;
	public int kind;
	public String regResult;
}
