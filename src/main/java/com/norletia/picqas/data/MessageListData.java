/*
 * Reads and writes the message-list table through the ContentResolver at
 * MessageListTable.Columns.URI. insertDB turns one MessageListItem into a row via getValues.
 * getMsgCount reports how many rows exist, and the two delete methods clear either the whole table
 * or only the rows matching one _cid.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletia.picqas.model.MessageListModel;
import com.norletia.picqas.model.MessageListTable;

/**
 * 操作消息数据库
 */

public class MessageListData {

    private static final String TAG = MessageListData.class.getSimpleName();

    public static void insertDB(Context ctx, MessageListModel.MessageListItem data) {
        ContentValues values = getValues(data);
        ctx.getContentResolver().insert(MessageListTable.Columns.URI, values);
    }

    public static int getMsgCount(Context ctx) {
        // -1 is returned only when ctx is null; otherwise the result is the count of all rows,
        // since the query has no selection.
        int count = -1;
        if (ctx != null) {
            Cursor cursor = ctx.getContentResolver().query(MessageListTable.Columns.URI, null, null, null, null);
            count = cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static int deleteDB(Context ctx) {
        return ctx.getContentResolver().delete(MessageListTable.Columns.URI, null, null);
    }

    public static int deleteDBItem(Context ctx, String cid) {
        // The cid is bound as a selection argument, so its text is matched literally against the
        // _cid column; the return is the number of rows removed.
        return ctx.getContentResolver().delete(MessageListTable.Columns.URI, "_cid = ?", new String[]{ cid });
    }

    /**
     * Each item field is put under a column of the same name, and the keys written here are the
     * only columns insertDB sets on a new row.
     */
    public static ContentValues getValues(MessageListModel.MessageListItem data) {
        ContentValues values = new ContentValues();
        values.put("_id", data._id);
        values.put("tag_id", data.tag_id);
        values.put("reply_text", data.reply_text);
        values.put("text", data.text);
        values.put("image_url", data.image_url);
        values.put("score", data.score);
        values.put("loginname", data.loginname);
        values.put("profile_image_url", data.profile_image_url);
        values.put("from_user_id", data.from_user_id);
        values.put("createtime", data.createtime);
        values.put("type", data.type);
        values.put("contentid", data.contentid);
        values.put("contenttype", data.contenttype);
        values.put("status", data.status);
        return values;
    }


}
