/*
 * Loads reply-list rows in the background as a Cursor from ReplyListTable's reply-list URI,
 * returning the columns in postProjection with no filter and no sort order.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.ReplyListTable;

public class AnswerDetailCursorLoader extends CursorLoader {
    private Context mContext;
    /**
     * The order of these names fixes the column indexes of the returned cursor.
     */
    public static String[] postProjection = {

            "createtime",
            "lastmodify",
            "content",
            "image_url",

            "author_id",
            "_id",
            "is_accept",

             "best_reply_userid",
             "post_score",
             "author_gender",
             "author_login_name",
             "author_profile_image_url"};
    public AnswerDetailCursorLoader(Context context) {
        super(context);
        mContext =context;
    }

    @Override
    protected Cursor onLoadInBackground() {
        // A null selection and null sort order return every row in provider order.
        Cursor cursor = mContext.getContentResolver().query(ReplyListTable.ReplyListColumns.REPLYLISTURI, postProjection,
                null, null, null);
        return cursor;
    }

}
