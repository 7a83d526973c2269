/*
 * Stores and reads message rows through the content resolver at the message URI. toContentValues
 * turns a message into a column map for insert and update, and fromCursor turns the current cursor
 * row back into a message, so both must use the same column names. Lookup, update and delete
 * select rows by topic ID.
 */
package com.norletia.databases.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norletia.picqas.model.MsgContent;
import com.norletia.picqas.model.UserMessage;
import com.norletia.picqas.util.Debug;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    private static final String TAG = "MessageDao";

    /**
     * The row comes from toContentValues, and the URI the resolver returns for it goes to the
     * debug log.
     */
    public static Uri insertMessage(Context context, MsgContent t) {
        ContentValues contentValues = toContentValues(t);
        Uri uri = UserMessage.Columns.URI;
        Uri result = context.getContentResolver().insert(uri,
                contentValues);
        Debug.d("insert", result.toString() + "contentValues =" + contentValues);
        return null;
    }

    /**
     * A status of 0 limits the query to rows whose status column is 0; any other value leaves the
     * selection null, so queryByStatus(ctx, 1) returns every message, not only those with status
     * 1.
     */
    public static List<MsgContent> queryByStatus(Context context, int status) {
        List<MsgContent> list = new ArrayList<MsgContent>();
        String selection = null;
        String[] selectionArgs = null;
        if (status == 0) {
            selection = "status =  0";
        }

        Cursor cursor = context.getContentResolver().query(
                UserMessage.Columns.URI,
                null, selection, selectionArgs, null);

        // Rows are converted with needClose false so the cursor stays open for the next iteration;
        // it is closed once after the loop.
        while (cursor.moveToNext()) {
            list.add(MessageDao.fromCursor(cursor, false));
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the first row whose topicID matches, or null if none does. The cursor is closed on
     * both paths: fromCursor closes it after reading a row, and the else branch closes it when
     * there is none.
     */
    public static MsgContent queryByTopicId(Context context, String topicId) {
        MsgContent obj = null;
        Cursor cursor = context.getContentResolver().query(
                UserMessage.Columns.URI,
                null,
                "topicID = ?",
                new String[]{String.valueOf(topicId)}, null);
        if (cursor.moveToNext()) {
            obj = MessageDao.fromCursor(cursor, true);
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return obj;
    }

    /**
     * A result of -1 means no context was given, which is distinct from 0 for an empty table.
     */
    public static int getMessageCount(Context context) {
        int muber = -1;
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(
                    UserMessage.Columns.URI,
                    null,
                    null,
                    null, null);
            muber = cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
        }
        return muber;
    }

    /**
     * update object data by topic id
     */
    public static int updateMessage(Context context, MsgContent t) {
        // Every mapped column is rewritten on the rows whose topicID equals the message's topic
        // ID; returns the number of rows changed, or 0 if no row has that ID.
        ContentValues contentValues = toContentValues(t);
        String whereValue[] = {String.valueOf(t.getTopicID())};
        int result = context.getContentResolver().update(
                UserMessage.Columns.URI,
                contentValues, "topicID = ?", whereValue);

        Log.d(TAG, "updateDB result ===" + result);
        return result;
    }

    /**
     * delete all data
     */
    public static int deleteAllMessages(Context context) {
        // A null where clause removes every row at the message URI; returns how many were removed.
        return context.getContentResolver().delete(
                UserMessage.Columns.URI, null, null);
    }

    /**
     * delete data by topic id
     */
    public static int deleteByTopicId(Context context, String id) {

        return context.getContentResolver().delete(
                UserMessage.Columns.URI,
                "topicID = ?", new String[]{id});

    }


    /**
     * Keys must match the names fromCursor reads; the profile image URL is stored under
     * "avatarURL" and the type under "replyType".
     */
    public static ContentValues toContentValues(MsgContent t) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("avatarURL", t.getProfileImageUrl());
        contentValues.put("content", t.getContent());
        contentValues.put("nickName", t.getNickName());
        contentValues.put("replyTime", t.getReplyTime());
        contentValues.put("replyType", t.getType());
        contentValues.put("userID", t.getUserId());
        contentValues.put("status", t.getStatus());
        contentValues.put("topicID", t.getTopicID());
        return contentValues;
    }


    /**
     * Reads only the current row and does not move the cursor, so the caller must position it
     * first. Columns are looked up by name, so projection order does not matter. With needClose
     * true the cursor is closed here and must not be used again.
     */
    synchronized static MsgContent fromCursor(Cursor cursor, boolean needClose) {
        MsgContent t = new MsgContent();
        t.setTopicID(cursor.getString(cursor.getColumnIndex("topicID")));
        t.setProfileImageUrl(cursor.getString(cursor.getColumnIndex("avatarURL")));
        t.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
        t.setContent(cursor.getString(cursor.getColumnIndex("content")));
        t.setReplyTime(cursor.getLong(cursor.getColumnIndex("replyTime")));
        t.setType(cursor.getInt(cursor.getColumnIndex("replyType")));
        t.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        t.setUserId(cursor.getString(cursor.getColumnIndex("userID")));
        if (needClose)
            cursor.close();
        return t;
    }


}
