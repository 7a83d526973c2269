/*
 * Loads, in the background, every row at Constants.POSTLISTURL with the columns named in
 * postProjection, unfiltered and unsorted.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.util.Constants;

/**
 * 回复的内容列表
 * 
 */
public class ReplyCursorLoader extends CursorLoader {
	/**
	 * Lists the columns the loaded cursor exposes; code binding the cursor can only read these
	 * names.
	 */
	public static String[] postProjection = new String[] { "score", "createtime", "grade",
		"image_url", "subject", "content", "_id", "outtime", "is_accept", "reply_count", "top_type", "author_gender","author_login_name","author_profile_image_url" };
	private Context mContext;

	public ReplyCursorLoader(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected Cursor onLoadInBackground() {
		// No selection or sort order, so the rows come in whatever order the provider returns.
		return mContext.getContentResolver().query(Constants.POSTLISTURL,
				postProjection, null, null, null);
	}

}
