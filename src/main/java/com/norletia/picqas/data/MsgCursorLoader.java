/*
 * Loads user-message rows for a Loader-driven screen: onLoadInBackground queries
 * UserMessage.Columns.URI for the fixed column list in mContactProjection, with no selection or
 * sort order.
 */
package com.norletia.picqas.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.UserMessage;

/**
 * 消息提醒
 */

public class MsgCursorLoader extends CursorLoader {


    private Context mContext;

    /**
     * The order of this list fixes the column indices of every cursor this loader returns.
     */
    public static String[] mContactProjection = {
            "_id",
            "avatarURL",
            "content",
            "nickName",
            "replyTime",
            "replyType",
            "status",
            "topicID",
            "userID" };

    public MsgCursorLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected Cursor onLoadInBackground() {
        ContentResolver cr = mContext.getContentResolver();
        return cr.query(UserMessage.Columns.URI, mContactProjection, null, null, null);
    }

}
