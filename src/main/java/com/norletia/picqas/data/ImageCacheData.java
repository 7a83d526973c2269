/*
 * Stores per-image cached data through the ContentResolver at ImageCache.Columns.URI: one row per
 * image_uuid, holding an encoded cache string, a timestamp, an is_ask flag and an is_request_audio
 * bit mask. insert creates the row, and the getters and the update, clear and delete methods then
 * find it by matching image_uuid. The AUDIO_* constants are single bits (none 0, first 1, second
 * 2, third 4), so several request attempts fit in one int. updateIsRequest reads the current mask
 * through getIsRequest and ORs in the new bit before writing it back.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.norletia.picqas.model.ImageCache;
import com.norletia.picqas.util.Utils;

public class ImageCacheData {

	/**
	 * 没有请求音频
	 */
	public static final int AUDIO_NONE_REQUEST = 0x00;
	/**
	 * 第一次请求音频图片
	 */
	public static final int AUDIO_FIRST_REQUEST = 0x01;
	/**
	 * 第二次请求音频图片
	 */
	public static final int AUDIO_SECOND_REQUEST = 0x01 << 1;

	/**
	 * 第三次请求音频图片
	 */
	public static final int AUDIO_THIRD_REQUEST = 0x01 << 2;

	/***
	 * 添加缓冲标签
	 * 
	 * @param context
	 * @param image_uuid
	 *            图片Id
	 * @param ans
	 *            答案json
	 * @param isAsk
	 *            是否已经回答
	 * @param audio
	 */
	public static void insert(Context context, String image_uuid, String ans,
			int isAsk, int audio) {
		// The answer is stored after passing through Utils.encodeUTF8String, and time_stamp
		// records the moment of insertion in epoch milliseconds.
		ContentValues values = new ContentValues();
		values.put("image_uuid", image_uuid);
		// 将ans 编码
		values.put("cache", Utils.encodeUTF8String(ans));
		values.put("time_stamp", System.currentTimeMillis());
		values.put("is_ask", isAsk);//0没有回答，1回答过
		values.put("is_request_audio", audio);
		context.getContentResolver().insert(ImageCache.Columns.URI, values);
	}

	/**
	 * 删除所有缓冲
	 * 
	 * @param context
	 * @return
	 */
	public static int deleteAll(Context context) {
		// Stays -1 when the delete throws SQLiteException, so callers can tell a failure apart
		// from a delete that matched zero rows.
		int i = -1;
		try {
			i = context.getContentResolver().delete(ImageCache.Columns.URI,
					null, null);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return i;
	}

	/***
	 * 通过image_uuid来删除
	 * 
	 * @param cc
	 * @param image_uuid
	 * @return
	 */
	public static int deleteByImageId(Context cc, String image_uuid) {
		String[] selectionArgs = { String.valueOf(image_uuid) };
		int ret = cc.getContentResolver().delete(ImageCache.Columns.URI,
				"image_uuid = ?", selectionArgs);
		return ret;
	}

	/***
	 * 清空缓冲信息
	 * 
	 * @param context
	 * @param image_uuid
	 * @return
	 */
	public static int clearCacheByImageId(Context context, String image_uuid) {
		ContentValues values = new ContentValues();
		// Blanks only the cache column; the row and its is_ask and is_request_audio values stay in
		// place.
		values.put("cache", "");
		String[] whereArgs = { String.valueOf(image_uuid) };
		int ret = context.getContentResolver().update(ImageCache.Columns.URI,
				values, "image_uuid = ?", whereArgs);
		return ret;
	}

	/**
	 * 通过image_id获取缓存信息
	 * 
	 * @param cc
	 * @param image_id
	 * @return
	 */
	public static String getImageCacheData(Context cc, String image_id) {
		String result = null, key = "cache";
		if (cc != null) {

			String[] selectionArgs = { String.valueOf(image_id) };
			Cursor cursor = cc.getContentResolver().query(ImageCache.Columns.URI,
					null, "image_uuid = ? ", selectionArgs,
					null);
			// Only the first matching row is read, because the loop breaks after one pass; result
			// stays null when no row matches or cc is null.
			if (cursor != null && cursor.getCount() >= 1) {
				while (cursor.moveToNext()) {
					result = cursor.getString(cursor.getColumnIndex(key));
					break;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;

	}

	/***
	 * 通过image_id获取首次回答的状态
	 * 
	 * @param cc
	 * @param image_id
	 * @return
	 */
	public static int getIsAsked(Context cc, String image_id) {
		String[] selectionArgs = { String.valueOf(image_id) };
		Cursor cursor = cc.getContentResolver().query(ImageCache.Columns.URI,
				null, "image_uuid = ?", selectionArgs,
				null);
		// -1 means no row matched; with several matching rows the loop keeps the is_ask of the
		// last one.
		int isask = -1;
		while (cursor != null && cursor.moveToNext()) {

			isask = cursor.getInt(cursor
					.getColumnIndex("is_ask"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return isask;
	}

	/***
	 * 通过image_id更新首次回答的状态
	 * 
	 * @param context
	 * @param image_uuid
	 * @return
	 */
	public static int updateIsAsked(Context context, String image_uuid) {
		// 消除image_uuid 中的''
		String str = image_uuid.replaceAll("'", "");
		ContentValues values = new ContentValues();
		values.put("is_ask", 1);
		// image_uuid must be non-null because replaceAll is called on it; apostrophes are stripped
		// before it becomes the where argument.
		String[] whereArgs = { String.valueOf(str) };
		int ret = context.getContentResolver().update(ImageCache.Columns.URI,
				values, "image_uuid = ?", whereArgs);
		return ret;
	}

	/***
	 * 通过image_id获取请求音频的状态
	 * 
	 * @param cc
	 * @param image_id
	 * @return
	 */
	public static int getIsRequest(Context cc, String image_id) {
		String[] selectionArgs = { String.valueOf(image_id) };
		Cursor cursor = cc.getContentResolver().query(ImageCache.Columns.URI,
				null, "image_uuid = ?", selectionArgs,
				null);
		// With no matching row the mask reads as AUDIO_NONE_REQUEST, so a later OR starts from 0.
		int isask = AUDIO_NONE_REQUEST;
		while (cursor != null && cursor.moveToNext()) {

			isask = cursor.getInt(cursor
					.getColumnIndex("is_request_audio"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return isask;
	}

	/***
	 * 通过image_id更新请求音频的次数
	 * 
	 * @param context
	 * @param image_uuid
	 * @param times
	 *            请求次数
	 * @return
	 */
	public static int updateIsRequest(Context context, String image_uuid,
			int times) {
		// 消除image_uuid 的 '
		String str = image_uuid.replaceAll("'", "");
		ContentValues values = new ContentValues();
		// (1 << times) selects the bit for this attempt and the OR keeps earlier bits: a stored 1
		// with times 1 gives 1 | 2 = 3, and times 0, 1 and 2 map to the first, second and third
		// request flags.
		values.put("is_request_audio",
				(1 << times) | getIsRequest(context, image_uuid));
		String[] whereArgs = { String.valueOf(str) };
		int ret = context.getContentResolver().update(ImageCache.Columns.URI,
				values, "image_uuid = ?", whereArgs);
		return ret;
	}

}
