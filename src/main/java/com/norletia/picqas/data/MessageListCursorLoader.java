/*
 * Loads the message list in the background as a Cursor from MessageListTable.Columns.URI, using
 * the columns in mProjection with no selection or sort order.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.MessageListTable;

public class MessageListCursorLoader extends CursorLoader {

	private Context mContext;

	public MessageListCursorLoader(Context context) {
		super(context);
		mContext = context;
	}

	public static String[] mProjection = {
			"_cid",
			"_id",
			"tag_id",
			"reply_text",
			"text",
			"image_url",
			"score",
			"loginname",
			"profile_image_url",
			"from_user_id",
			"createtime",
			"type",
			"contentid",
			"contenttype",
			"status"
	};

	@Override
	protected Cursor onLoadInBackground() {
		// The query uses the stored mContext and mProjection rather than the loader's own uri and
		// projection settings.
		Cursor cursor = mContext
				.getContentResolver()
				.query(MessageListTable.Columns.URI, mProjection, null, null,
						null);
		return cursor;
	}

}
