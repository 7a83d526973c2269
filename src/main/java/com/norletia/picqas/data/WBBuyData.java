/*
 * Records wb_id values in the wbbuy table through the content resolver and checks whether an id is
 * present. insertIfNotExist queries first and inserts only when no row matches, keeping one row
 * per id. isAudioBuy counts the rows that match its own selection.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class WBBuyData {

	public final static void insertIfNotExist(Context context, String wb_id) {

		ContentValues vaulesWB = new ContentValues();
		vaulesWB.put(WBBuy.Columns.WB_ID, wb_id);

		String where = WBBuy.Columns.WB_ID + " = ? " ;
		
		String[] whereArgs = new String[] { String.valueOf(wb_id)};

		Cursor cursor = context.getContentResolver().query(WBBuy.Columns.URI,
				null, where, whereArgs, null);

		// An empty result means the id is not yet stored, so only then is a row inserted.
		if (cursor.getCount() == 0) {

			context.getContentResolver().insert(WBBuy.Columns.URI, vaulesWB);
		} 
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns false at once for a null or empty id without querying; otherwise returns true when
	 * at least one row matches.
	 */
	public final static boolean isAudioBuy(Context context, String wb_id) {

		if (TextUtils.isEmpty(wb_id)) {

			return false;
		}
		String where = "audio_id = ? ";

		String[] whereArgs = new String[] { String.valueOf(wb_id) };

		Cursor cursor = context.getContentResolver().query(WBBuy.Columns.URI,
				null, where, whereArgs, null);

		int count = cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		return (count > 0);

	}

}
