/*
 * Holds the content URI, table name and column names for the wbbuy table, which WBBuyData uses in
 * its queries and inserts.
 */
package com.norletia.picqas.data;

import android.net.Uri;

public class WBBuy {
	public static final class Columns {
		public static final String _ID = "_id";
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/wbbuy");

		public static final String WB_ID = "wb_id";

	}

	public static final String TABLE_NAME = "wbbuy";
	public String wb_id;
}
