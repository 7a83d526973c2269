/*
 * Static helpers over the Friend content URI for contact rows: counting, single, bulk and
 * insert-or-update writes, reading sorted lists, and per-row updates keyed by number, by
 * display_name plus number, or by user_id_new. The update methods move invite_type between 0, 1
 * and 2, and batchUpdateUnInvited turns 1 back to 0 once the stored invite time is more than 12
 * hours old. updateInstallDetailsByUserNum fills user_id_new, and the two by-user-id updates match
 * only rows it has filled. Several methods swallow exceptions and fall back to -1, false or a
 * partial list.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.cursorloader.FriendCursorLoader;
import com.norletia.picqas.model.Friend;
import com.norletia.picqas.model.FriendContactsModel;

import java.util.ArrayList;

public class FriendData {

	public static int getCount(Context context) {
		// Only one column is fetched because only the row count is needed.
		String[] projection = { "number" };

		// extra projection
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Friend.Columns.URI, projection, null, null, null);

			// -1 signals a null cursor; an exception falls through to the final -1, and the cursor
			// is closed in finally before either return.
			int count = -1;

			if (cursor != null) {
				count = cursor.getCount();
			}

			return count;
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return -1;
	}

	public static int bulkInsertDB(Context context, ArrayList<Friend> list) {

		int res = 0;

		// A null or empty list skips the provider and returns 0; otherwise the result is the count
		// bulkInsert reports.
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				ContentValues[] values = new ContentValues[size];

				// Builds one ContentValues per friend, in list order, with the same columns
				// insertDB writes.
				for (int i = 0; i < size; i++) {
					values[i] = new ContentValues();
					values[i].put("status", list.get(i).status);
					values[i].put("number", list.get(i).number);
					values[i].put("display_name",
							list.get(i).displayName);
					values[i].put("photo_thumbnail_uri",
							list.get(i).photoUri);
					values[i].put("account_name",
							list.get(i).accountName);
					values[i].put("invite_type",
							list.get(i).inviteType);
					values[i].put("contact_id",
							list.get(i).contactId);
					values[i].put("sort_key", list.get(i).sortKey);
					values[i].put("sort_letters",
							list.get(i).sortLetters);
					values[i].put("simple_spell",
							list.get(i).simpleSpell);
					values[i].put("whole_spell",
							list.get(i).wholeSpell);
					values[i].put("ch_name", list.get(i).chName);
					values[i].put("merge_type",
							list.get(i).mergeType);
					values[i].put("invite_sms_time_stamp",
							list.get(i).inviteSendSmsTimeStamp);
				}

				res = context.getContentResolver().bulkInsert(Friend.Columns.URI,
						values);
			}
		}
		return res;
	}

	public static Uri insertDB(Context context, Friend friend) {

		// Stays null for a null friend, so nothing is inserted.
		Uri uri = null;

		if (friend != null) {
			ContentValues values = new ContentValues();
			values.put("status", friend.status);
			values.put("number", friend.number);
			values.put("display_name", friend.displayName);
			values.put("photo_thumbnail_uri", friend.photoUri);
			values.put("account_name", friend.accountName);
			values.put("invite_type", friend.inviteType);
			values.put("contact_id", friend.contactId);
			values.put("sort_key", friend.sortKey);
			values.put("sort_letters", friend.sortLetters);
			values.put("simple_spell", friend.simpleSpell);
			values.put("whole_spell", friend.wholeSpell);
			values.put("ch_name", friend.chName);
			values.put("merge_type", friend.mergeType);
			values.put("invite_sms_time_stamp",
					friend.inviteSendSmsTimeStamp);

			uri = context.getContentResolver().insert(Friend.Columns.URI, values);
		}

		return uri;
	}

	public static void batchUpdateUnInvited(Context context) {

		Cursor cursor = null;

		// Any exception ends the pass silently and leaves later rows unchecked; the cursor is
		// still closed.
		try {
			// The order does not change the outcome, since every row is checked on its own.
			String sortOrder = "sort_key COLLATE LOCALIZED ASC";

			cursor = context.getContentResolver().query(Friend.Columns.URI,
					FriendCursorLoader.mContactProjection, null, null,
					sortOrder);

			// moveToFirst guards the do-while, so an empty table runs no iteration.
			if (cursor != null && cursor.moveToFirst()) {

				do {
					int type = cursor.getInt(cursor
							.getColumnIndex("invite_type"));
					long timestamp = cursor.getLong(cursor
							.getColumnIndex("invite_sms_time_stamp"));

					// 超过12小时取消"已邀请"状态
					if (type == 1) {
						// 12 * 3600 * 1000 is 43,200,000 ms and fits in an int. Example: a friend
						// invited at T and checked at T + 13 h gives 46,800,000, so invite_type
						// resets to 0; at T + 11 h nothing changes. Rows with invite_type 0 or 2
						// are never touched.
						if (System.currentTimeMillis() - timestamp > 12 * 3600 * 1000) {
							String number = cursor
									.getString(cursor
											.getColumnIndex("number"));
							// The reset goes through updateNotInvited with the application context
							// and affects every row with that number, while the cursor is still
							// open.
							updateNotInvited(EDUApplication.getInstance().getApplicationContext(), number);

						}
					}

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public static void insertIfNotExist(Context context, Friend friend) {

		// Without a number and a display name the method does nothing, since those two values form
		// the lookup key.
		if (friend != null && friend.number != null && friend.displayName!=null) {

			ContentValues values = new ContentValues();
			values.put("status", friend.status);
			values.put("number", friend.number);
			values.put("display_name", friend.displayName);
			values.put("photo_thumbnail_uri", friend.photoUri);
			values.put("account_name", friend.accountName);
			values.put("invite_type", friend.inviteType);
			values.put("contact_id", friend.contactId);
			values.put("sort_key", friend.sortKey);
			values.put("sort_letters", friend.sortLetters);
			values.put("simple_spell", friend.simpleSpell);
			values.put("whole_spell", friend.wholeSpell);
			values.put("ch_name", friend.chName);
			values.put("merge_type", friend.mergeType);
			values.put("invite_sms_time_stamp",
					friend.inviteSendSmsTimeStamp);

			// Rows match only when both number and display name are equal.
			String condition = "number = ?" + " and "
					+ "display_name = ?";
			String con_args[] = { String.valueOf(friend.number),
					friend.displayName };

			// check whether the friend already exists
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(Friend.Columns.URI, null,
						condition, con_args, null);

				// Existing matches are overwritten with every column from the given friend,
				// including status and invite_type; otherwise a new row is inserted. The check and
				// the write are separate provider calls, and exceptions reach the caller after the
				// cursor is closed.
				if (cursor.getCount() > 0) {
					context.getContentResolver().update(Friend.Columns.URI, values,
							condition, con_args);

				} else {
					context.getContentResolver().insert(Friend.Columns.URI, values);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Passes condition and args straight to the provider, so null for both reads every row; rows
	 * come back ordered by sort_key with localized collation.
	 */
	public static ArrayList<Friend> getFriendList(Context context,
			String condition, String[] con_args) {

		// sort
		String sortOrder = "sort_key COLLATE LOCALIZED ASC";
		ArrayList<Friend> list = new ArrayList<Friend>();

		Cursor cursor = null;
		try {

			cursor = context.getContentResolver().query(Friend.Columns.URI, null,
					condition, con_args, sortOrder);

			// A null or empty cursor yields an empty list; an exception while reading keeps the
			// friends already added.
			if (cursor != null && cursor.moveToFirst()) {

				do {
					Friend friend = new Friend();

					// account_name
					friend.accountName = cursor.getString(cursor
							.getColumnIndex("account_name"));
					// ch_name
					friend.chName = cursor.getString(cursor
							.getColumnIndex("ch_name"));
					// contact_id
					friend.contactId = cursor.getLong(cursor
							.getColumnIndex("contact_id"));
					// display_name
					friend.displayName = cursor.getString(cursor
							.getColumnIndex("display_name"));
					// invite_type
					friend.inviteType = cursor.getInt(cursor
							.getColumnIndex("invite_type"));
					// number
					friend.number = cursor.getString(cursor
							.getColumnIndex("number"));
					// photo_thumbnail_uri
					friend.photoUri = cursor.getString(cursor
							.getColumnIndex("photo_thumbnail_uri"));
					// simple_spell
					friend.simpleSpell = cursor.getString(cursor
							.getColumnIndex("simple_spell"));
					// sort_key
					friend.sortKey = cursor.getString(cursor
							.getColumnIndex("sort_key"));
					// sort_letters
					friend.sortLetters = cursor.getString(cursor
							.getColumnIndex("sort_letters"));
					// status
					friend.status = cursor.getInt(cursor
							.getColumnIndex("status"));
					// whole_spell
					friend.wholeSpell = cursor.getString(cursor
							.getColumnIndex("whole_spell"));
					// merge_type
					friend.mergeType = cursor.getInt(cursor
							.getColumnIndex("merge_type"));
					// invite_sms_time_stamp is the value batchUpdateUnInvited compares against the
					// clock.
					friend.inviteSendSmsTimeStamp = cursor.getLong(cursor
							.getColumnIndex("invite_sms_time_stamp"));

					list.add(friend);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Sets status to 2 on every row with this number and returns the count changed; String.valueOf
	 * turns a null number into the text "null".
	 */
	public static int updateSynchronized(Context context, String number) {
		String condition = "number = ?";
		String con_args[] = { String.valueOf(number) };

		ContentValues values = new ContentValues();
		values.put("status", 2);

		int res = context.getContentResolver().update(Friend.Columns.URI, values,
				condition, con_args);
		return res;
	}

	/**
	 * Sets invite_type to 2, a value batchUpdateUnInvited never resets.
	 */
	public static int updateInstalled(Context context, String number) {
		String condition = "number = ?";
		String con_args[] = { String.valueOf(number) };

		ContentValues values = new ContentValues();
		values.put("invite_type", 2);

		int res = context.getContentResolver().update(Friend.Columns.URI, values,
				condition, con_args);
		return res;
	}

	/**
	 * Sets invite_type to 1 and records the time later checked against the 12-hour limit; that
	 * check subtracts it from System.currentTimeMillis, so pass milliseconds.
	 */
	public static int updateInvited(Context context, String number,
			long timestamp) {
		String condition = "number = ?";
		String con_args[] = { String.valueOf(number) };

		ContentValues values = new ContentValues();
		values.put("invite_type", 1);
		values.put("invite_sms_time_stamp", timestamp);

		int res = context.getContentResolver().update(Friend.Columns.URI, values,
				condition, con_args);
		return res;
	}

	/**
	 * Sets invite_type back to 0 and leaves invite_sms_time_stamp as it was.
	 */
	public static int updateNotInvited(Context context, String number) {
		String condition = "number = ?";
		String con_args[] = { String.valueOf(number) };

		ContentValues values = new ContentValues();
		values.put("invite_type", 0);

		int res = context.getContentResolver().update(Friend.Columns.URI, values,
				condition, con_args);
		return res;
	}

	/**
	 * With no selection, merge_type becomes 0 on every row; returns the number of rows changed.
	 */
	public static int updateMergeTypeDeleted(Context context) {

		ContentValues values = new ContentValues();
		values.put("merge_type", 0);

		int res = context.getContentResolver().update(Friend.Columns.URI, values, null,
				null);
		return res;
	}

	/**
	 * Matches on display_name and number together, the same pair that insertIfNotExist and
	 * hasFriend use.
	 */
	public static int updateMergeType(Context context, int mergeType,
			String displayName, String number) {

		ContentValues values = new ContentValues();
		values.put("merge_type", mergeType);

		String condition = "display_name = ?" + " and "
				+ "number = ?";

		String[] con_args = { String.valueOf(displayName),
				String.valueOf(number) };

		int res = context.getContentResolver().update(Friend.Columns.URI, values,
				condition, con_args);

		return res;

	}

	public static boolean hasFriend(Context context, String displayName,
			String number) {

		// extra projection
		String[] projection = { "contact_id" };
		String here_condition = "display_name = ?" + " and "
				+ "number = ? ";
		String[] con_args = { String.valueOf(displayName),
				String.valueOf(number) };

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Friend.Columns.URI,
					projection, here_condition, con_args, null);

			// true when at least one row has this display name and number; an exception makes the
			// method return false.
			boolean isContains = cursor.getCount() > 0;

			return isContains;
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Deletes every row whose merge_type equals the given value, e.g. 0 removes rows reset by
	 * updateMergeTypeDeleted and not set again by updateMergeType.
	 */
	public static int deleteByMergeType(Context context, int mergetype) {
		String condition = "merge_type = ?";
		String con_args[] = { String.valueOf(mergetype) };

		int res = context.getContentResolver().delete(Friend.Columns.URI, condition,
				con_args);
		return res;
	}

	/**
	 * A null context returns -1 without touching the provider; otherwise every row is removed and
	 * the count is returned.
	 */
	public static int deleteAll(Context context) {

		if (context != null) {
			return context.getContentResolver().delete(Friend.Columns.URI, null, null);
		}
		return -1;
	}

	public static int updateInstallDetailsByUserNum(Context context,
			FriendContactsModel.FriendContactItem contactItem) {

		// Matches contactItem.mobile against the number column as exact text, then fills the _new
		// columns that the by-user-id updates later match on.
		String condition = "number = ?";
		String con_args[] = { String.valueOf(contactItem.mobile) };
		ContentValues values = new ContentValues();
		values.put("user_id_new", contactItem.user_id);
		values.put("login_name_new", contactItem.loginname);
		values.put("profile_image_url_new", contactItem.profile_image_url);
		values.put("gender_new", contactItem.gender);
		values.put("edu_school_new", contactItem.edu_school);
		values.put("edu_grade_new", contactItem.edu_grade);
		// 好友关系是否已经建立
		values.put("is_friend_new", contactItem.is_friend);
		// 是否发起过提问
		values.put("is_quested_new", contactItem.is_quested);
		int res = context.getContentResolver().update(Friend.Columns.URI, values,
				condition, con_args);

		return res;

	}

	/**
	 * Matches only rows whose user_id_new was set earlier, and changes only is_quested_new.
	 */
	public static int updateQuestStatusByUserId(Context context,
			FriendContactsModel.FriendContactItem contactItem) {
		String condition = "user_id_new = ?";
		String con_args[] = { String.valueOf(contactItem.user_id) };
		ContentValues values = new ContentValues();
		values.put("is_quested_new", contactItem.is_quested);

		int res = context.getContentResolver().update(Friend.Columns.URI, values,
				condition, con_args);

		return res;
	}

	/**
	 * Uses the same user_id_new lookup to write the given status into is_friend_new; returns the
	 * number of rows changed.
	 */
	public static int updateFriendStatusByUserId(Context context,
			String user_id, int status) {

		String condition = "user_id_new = ?";
		String con_args[] = { String.valueOf(user_id) };
		ContentValues values = new ContentValues();
		values.put("is_friend_new", status);

		int res = context.getContentResolver().update(Friend.Columns.URI, values,
				condition, con_args);

		return res;
	}
}
