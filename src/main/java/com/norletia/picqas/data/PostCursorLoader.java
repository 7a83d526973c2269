/*
 * Loads the post-list rows of one type in the background: onLoadInBackground queries
 * Constants.POSTLISTURL for the columns in postProjection and keeps only rows whose type column
 * equals the type passed to the constructor.
 */
package com.norletia.picqas.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;

public class PostCursorLoader extends CursorLoader{

    private Context mContext;
    private String type;

    /**
     * The type column is filtered on but is not in this list, so the returned cursor does not
     * carry it.
     */
    public static String[] postProjection = {
            "score",
            "createtime",
            "lastmodify",
            "grade",
            "image_url",
            "url",
            "subject",
            "content",
            "_id",
            "outtime",
            "is_accept",
            "reply_count",
            "reply_user_count",
            "top_type",
            "isself",
            "best_reply_userid",
            "author_gender",
            "author_login_name",
            "author_profile_image_url",
            "author_id"
    };

    public PostCursorLoader(Context context, String type) {
        super(context);
        mContext = context;
        this.type = type;
    }

    @Override
    protected Cursor onLoadInBackground() {
        Debug.e("", " onLoadInBackground");
        ContentResolver cr = mContext.getContentResolver();
        // type is bound as a selection argument rather than joined into the SQL text.
        String selection =  "( type=?)";
        return cr.query(Constants.POSTLISTURL, postProjection, selection, new String[]{type}, null);
    }
}
