package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletia.picqas.model.UnReadModel;

/**
 * Rows in the UnReadModel table keyed by image_id, each carrying a cache_index.
 */
public class UnreadData {
    /**
     * Queries first and inserts only when no row has this image_id, so repeated calls keep one row
     * per id.
     */
    public static void insertIfNotExist(Context context, String image_id) {
        ContentValues value = new ContentValues();
        value.put("image_id", image_id);
        String selection = "image_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(image_id)};
        Cursor allTagDataCursor = context.getContentResolver().query(UnReadModel.Columns.URI,
                null, selection, selectionArgs, null);
        int count = allTagDataCursor.getCount();
        if (count == 0) {
            context.getContentResolver().insert(UnReadModel.Columns.URI, value);
        }
        if (allTagDataCursor != null)
            allTagDataCursor.close();
    }

    /**
     * True when any row exists for image_id. A null context returns false before any query runs.
     */
    public static boolean isImageRead(Context context, String image_id) {
        if (context == null)
            return false;
        String selection = "image_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(image_id)};
        Cursor allTagDataCursor = context.getContentResolver().query(UnReadModel.Columns.URI,
                null, selection, selectionArgs, null);
        int count = allTagDataCursor.getCount();
        if (allTagDataCursor != null)
            allTagDataCursor.close();
        return count > 0;
    }

    /**
     * Single quotes are stripped from the id before matching, so an id containing quotes is looked
     * up without them. Returns the number of rows changed, which is 0 when the id is absent.
     */
    public static int updateCacheIndex(Context context, String image_id, int cache_index) {
        image_id = image_id.replaceAll("'", "");
        ContentValues value = new ContentValues();
        value.put("cache_index", cache_index);
        String selection = "image_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(image_id)};
        int updated = context.getContentResolver().update(UnReadModel.Columns.URI,
                value, selection, selectionArgs);
        return updated;
    }

    public static int getCacheIndex(Context context, String image_id) {
        image_id = image_id.replaceAll("'", "");
        // -1 is returned when no row matches. If several rows match, the last one read wins.
        int cache_index = -1;
        String selection = "image_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(image_id)};
        Cursor allTagDataCursor = context.getContentResolver().query(UnReadModel.Columns.URI,
                null, selection, selectionArgs, null);
        int count = allTagDataCursor.getCount();
        if (count > 0) {
            while (allTagDataCursor.moveToNext()) {
                cache_index = allTagDataCursor.getInt(allTagDataCursor
                        .getColumnIndex("cache_index"));
            }
        }
        if (allTagDataCursor != null)
            allTagDataCursor.close();
        return cache_index;
    }
}
