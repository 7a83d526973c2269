/*
 * Loads circle post rows from the content provider at CircleModel.Columns.URI as a Cursor on the
 * loader's background thread. The rows are narrowed either by a status value or by a reply id,
 * both given at construction. The status can be replaced later, and whichever value it holds when
 * a load runs decides which query is made.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.CircleModel;
import com.norletia.picqas.util.Debug;

public class CircleCursorLoader extends CursorLoader {

    /**
     * Columns requested by both queries below, so a cursor from this loader exposes only these
     * names; a column written by CircleData but absent here, such as title, cannot be read from
     * it.
     */
    public static String[] mContactProjection = new String[]{
            "_id", "postId",
            "postTitle",
            "postContent",
            "postPic",
            "postCreateTime",
            "postUpCount",
            "postCommentCount",
            "userId",
            "userName",
            "userGrade",
            "userAvatar",
            "userGender",
            "status",
            "isSupport",
            "isBest",
            "isBestUrl",
            "replyId",
            "topType",
            "isTemp",
            "isBestReply",
            "bestReply",
            "circle_tag_id",
            "is_friend",
            "lastmodify",
            "imageUrls",
            "userSchool",
            "myReplyContent",
            "postPraiseCount"};


    private Context mContext;
    private int mStatusFilter = 0;
    private String mStringFilter = null;

    public CircleCursorLoader(Context context, int filter, String param) {
        super(context);
        mContext = context;
        mStatusFilter = filter;
        mStringFilter = param;
    }

    /**
     * Only stores the value; the next onLoadInBackground run reads it, and this method starts no
     * load by itself.
     */
    public void setStatusFilter(int filter) {
        mStatusFilter = filter;
    }

    /**
     * The branch is chosen from mStatusFilter as it stands when the background load runs, not when
     * the loader was built.
     */
    @Override
    protected Cursor onLoadInBackground() {
        Cursor cursor = null;
        // Listed statuses load rows by status; filter 4 loads the replies of mStringFilter
        if (mStatusFilter == 1
                || mStatusFilter == 2
                || mStatusFilter == 3
                || mStatusFilter == 6
                || mStatusFilter == 5
                || 7 == mStatusFilter
                || 8 == mStatusFilter) {
            // The status is an int concatenated straight into the selection, so filter 3 gives "(
            // status=3)" with no selection arguments; no sort order is passed.
            cursor = mContext.getContentResolver().query(CircleModel.Columns.URI,
                    mContactProjection, "( status=" + mStatusFilter + ")", null,
                    null);

        } else if (mStatusFilter == 4) {
            // String.valueOf turns a null mStringFilter into the text "null", so the query then
            // matches rows whose replyId is that text.
            cursor = mContext.getContentResolver().query(CircleModel.Columns.URI, mContactProjection,
                    "(replyId = ?)", new String[]{String.valueOf(mStringFilter)}, null);
        }

        Debug.e("onLoadInBackground", "onLoadInBackground");
        // Null for any filter outside both branches, such as 0 or 9.
        return cursor;
    }
}
