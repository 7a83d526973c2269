package com.norletia.picqas.model;

import android.net.Uri;

/**
 * A question tag, cached by TagsData in the tags table. order is stored in the tag_order column;
 * the other fields keep their names. Top-level tags have parent_id -1.
 */
public class TagModel {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/tags");
	}

	public int _id;

	public int order;

	public String name;

	public int type;

	public String url;

	public int parent_id;

	/**
	 * Flag string; its 10th character is "1" when the tag can be marked.
	 */
	public String label;
}
