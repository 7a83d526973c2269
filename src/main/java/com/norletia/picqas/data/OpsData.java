/*
 * Writes and counts OpsModel rows through the ContentResolver at OpsModel.Columns.URI. insertDB
 * and bulkInsertDB map the same six OpsModel fields to columns, for one row or many in one call.
 * deleteDB removes rows by prize_id, deleteAll empties the table, and getCount counts every row.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletia.picqas.model.OpsModel;
import com.norletia.picqas.util.Debug;

import java.util.ArrayList;

public class OpsData {

    /**
     * 添加一条记录
     */
    public static Uri insertDB(Context context, OpsModel ops) {
        // Adds one row and returns the Uri the provider gives it. Like bulkInsertDB, this writes
        // the prize_url column.
        ContentValues values = new ContentValues();
        values.put("prize_id", ops.prizeId);
        values.put("image_url", ops.prizeImageUrl);
        values.put("prize_text", ops.prizeText);
        values.put("prize_type", ops.prizeType);
        values.put("timestamp", ops.prizeTimeStamp);
        values.put("prize_url", ops.prizeUrl);
        Uri uri = context.getContentResolver().insert(OpsModel.Columns.URI, values);
        Debug.d("insert", uri.toString());
        return uri;

    }


    /**
     * 批量做插入操作
     */
    public static int bulkInsertDB(Context ctx, ArrayList<OpsModel> ops) {
        // Holds the number of rows the provider reports inserted; it stays 0 for a null or empty
        // list, and no provider call is made then.
        int deleteRow = 0;
        if (ops == null) {
            return deleteRow;
        }
        int sz = ops.size();
        if (sz > 0) {
            // One ContentValues per element, all sent in a single bulkInsert call; a list of 3
            // gives an array of 3, and the provider's count is returned.
            ContentValues[] values = new ContentValues[sz];
            for (int i = 0; i < sz; i++) {
                values[i] = new ContentValues();
                values[i].put("prize_id", ops.get(i).prizeId);
                values[i].put("image_url", ops.get(i).prizeImageUrl);
                values[i].put("prize_text", ops.get(i).prizeText);
                values[i].put("prize_type", ops.get(i).prizeType);
                values[i].put("timestamp", ops.get(i).prizeTimeStamp);
                values[i].put("prize_url", ops.get(i).prizeUrl);
            }
            deleteRow = ctx.getContentResolver().bulkInsert(OpsModel.Columns.URI, values);
            Debug.e("Prize answer insert size", deleteRow + "");
        }
        return deleteRow;
    }

    /**
     * 删除一条数据
     */
    public static int deleteDB(Context context, String prizeId) {
        String where = "prize_id = ?";
        // A null prizeId becomes the text "null" through String.valueOf, so it matches only rows
        // whose prize_id holds that text.
        String[] args = new String[]{String.valueOf(prizeId)};
        return context.getContentResolver().delete(OpsModel.Columns.URI, where, args);
    }

    public static int deleteAll(Context context) {
        // A null selection deletes every row; the return is the provider's count of deleted rows.
        return context.getContentResolver().delete(OpsModel.Columns.URI, null, null);
    }

    /**
     * 返回总共的数据
     */
    public static int getCount(Context context) {
        String[] columns = null;
        String where = null;
        String[] whereArgs = null;
        // With null projection and selection the cursor covers every row; it is closed before
        // returning, so only the count leaves the method.
        Cursor cursor = context.getContentResolver().query(OpsModel.Columns.URI, columns, where, whereArgs, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
