/*
 * Writes and reads video rows through the content resolver at VideoDbModel.Columns.URI, keyed by
 * the videoId column. Each method builds either ContentValues with the same eight column names or
 * a "videoId = ?" or "type = ?" selection, and hands it to the resolver. insertIfNotExist upserts
 * one row, bulkInsert adds many in one call, updateCommentCount does a read-then-write increment,
 * and the rest count or delete rows. No state is kept between calls.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletia.picqas.model.VideoDbModel;
import com.norletia.picqas.util.Debug;

import java.util.ArrayList;

public class VideoData {
	/**
	 * Upserts one video: a query on videoId chooses between update and insert, so calling it twice
	 * with the same id leaves one row holding the latest values.
	 */
	public final static void insertIfNotExist(Context context, VideoDbModel data) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("videoId", data.videoId);
		initialValues.put("videoUrl", data.url);
		initialValues.put("videoPhoto", data.photo);
		initialValues.put("videoName", data.name);
		initialValues.put("videoCommentNum", data.commentNum);
		initialValues.put("videoTime", data.time);
		initialValues.put("description", data.description);
		initialValues.put("type", data.type);
		
		String where = "videoId = ?";
		// Selection arguments are bound as strings, so videoId is matched by its string form.
		String[] whereArgs = new String[] { String.valueOf(data.videoId) };

		Cursor cursor = context.getContentResolver().query(
				VideoDbModel.Columns.URI, null, where, whereArgs, null);

		// A match updates every row with this videoId, and no match inserts a new row.
		if (cursor.getCount() > 0) {
			context.getContentResolver().update(VideoDbModel.Columns.URI,
					initialValues, where, whereArgs);
		} else {
			context.getContentResolver().insert(VideoDbModel.Columns.URI,
					initialValues);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Adds every list item in one resolver bulkInsert call without first querying for existing
	 * videoIds; an empty list makes no call at all.
	 */
	public final static void bulkInsert(Context context, ArrayList<VideoDbModel> list){
		int count = list.size();
		if (count > 0) {
			ContentValues[] valuesArray = new ContentValues[count];
			for (int i = 0; i < list.size(); i++) {

				ContentValues initialValues = new ContentValues();
				initialValues.put("videoId", list.get(i).videoId);
				initialValues.put("videoUrl", list.get(i).url);
				initialValues.put("videoPhoto", list.get(i).photo);
				initialValues.put("videoName", list.get(i).name);
				initialValues.put("videoCommentNum", list.get(i).commentNum);
				initialValues.put("videoTime", list.get(i).time);
				initialValues.put("description", list.get(i).description);
				initialValues.put("type", list.get(i).type);
				
				// Slot i holds the values of list item i, with the same column set as
				// insertIfNotExist.
				valuesArray[i] = initialValues;
			}
			
			context.getContentResolver().bulkInsert(VideoDbModel.Columns.URI,
					valuesArray);
		}
	}
	
	/**
	 * Reads the current videoCommentNum of the first matching row and writes it back plus one,
	 * returning the number of rows updated. For example, a stored count of 4 becomes 5 and the
	 * method returns 1 when one row has that videoId; it returns -1 when no row matches or any
	 * exception is thrown.
	 */
	public final static int updateCommentCount(Context context,
			String videoId) {
		Cursor cursor = null;
		try {
			String where = "videoId = ?";
			String[] whereArgs = new String[] { String.valueOf(videoId) };

			cursor = context.getContentResolver().query(
					VideoDbModel.Columns.URI, null, where, whereArgs, null);
			// moveToFirst fails on an empty result, so a missing video returns -1 without touching
			// the table.
			if (cursor == null || !cursor.moveToFirst()) {
				return -1;
			}
			int commentNum = cursor.getInt(cursor
					.getColumnIndex("videoCommentNum"));

			ContentValues initialValues = new ContentValues();
			initialValues.put("videoCommentNum",
					commentNum + 1);
			// The update reuses the same selection, so every row with this videoId receives the
			// first row's count plus one.
			int count = context.getContentResolver().update(
					VideoDbModel.Columns.URI, initialValues, where, whereArgs);
			return count;
		} catch (Exception e) {
			Debug.e("VideoDat", "update comment count error!");

			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Counts all rows by querying with no selection; -1 means the resolver returned no cursor.
	 */
	public static int getCount(Context context){
		
		Cursor cursor = context.getContentResolver().query(
				VideoDbModel.Columns.URI, null, null, null, null);
		
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}else{
			return -1;
		}
		
	}
	
	/**
	 * Removes the rows whose type column equals the given value and returns how many were deleted.
	 */
	public static int deleteType(Context context,int type){
		String where = "type = ?";
		String[] whereArgs = new String[] { String.valueOf(type) };
		int count = context.getContentResolver().delete(
				VideoDbModel.Columns.URI, where, whereArgs);
		
		return count;
	}
	
	public static int deleteAll(Context context){
		// A null selection deletes every row under the URI.
		int count = context.getContentResolver().delete(
				VideoDbModel.Columns.URI, null, null);
		
		return count;
	}
	
}
