/*
 * Loads the friend list in the background as a Cursor from the Friend content URI, with the
 * columns in the projection below and rows sorted by sort_key in ascending order under the
 * localized collation.
 */
package com.norletia.picqas.cursorloader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.Friend;

public class FriendCursorLoader extends CursorLoader {
    private Context mContext;
    /**
     * The order of these names fixes the column indexes of the returned cursor, so any reader that
     * goes by index depends on it.
     */
    public static String[] mContactProjection = {
            "_id",
            "status",
            "display_name",
            "number",
            "invite_type",
            "contact_id",
            "photo_thumbnail_uri",
            "account_name",
            "sort_letters",
            "simple_spell",
            "ch_name",
            "whole_spell",
            "sort_key",
            "invite_sms_time_stamp",
            "merge_type"
    };

    public FriendCursorLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected Cursor onLoadInBackground() {
        // No selection is given, so every row is returned; COLLATE LOCALIZED makes the sort follow
        // the device locale rather than raw character codes.
        Cursor cursor = mContext.getContentResolver().query(Friend.Columns.URI, mContactProjection,
                null, null, "sort_key COLLATE LOCALIZED ASC");  //按照拼音字母排序asc
        return cursor;
    }
}
