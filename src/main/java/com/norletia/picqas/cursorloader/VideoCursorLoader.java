/*
 * Loads video rows of one type in the background, querying the VideoDbModel content URI with the
 * fixed projection and keeping only rows whose type equals the value given to the constructor.
 */
package com.norletia.picqas.cursorloader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.VideoDbModel;

public class VideoCursorLoader extends CursorLoader {
    private Context mContext;
    /**
     * The filter value, set once in the constructor and used on every load.
     */
    private  int type;

    public static String[] mContactProjection = {
            "_id",
            "description",
            "videoCommentNum",
            "videoId",
            "videoName",
            "videoPhoto",
            "videoTime",
            "videoUrl",
            "type"
    };

    public VideoCursorLoader(Context context,int type) {
        super(context);
        mContext = context;
        this.type =type;
    }

    @Override
    protected Cursor onLoadInBackground() {
        // The int is bound as text to the type = ? placeholder, e.g. 3 becomes "3"; no sort order
        // is given, so rows come in provider order.
        String mWhereArgs[]={String.valueOf(type)};
        Cursor cursor = mContext.getContentResolver().query(VideoDbModel.Columns.URI, mContactProjection,
                "type = ?",mWhereArgs, null);
        return cursor;
    }
}
