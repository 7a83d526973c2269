/*
 * Refreshes a SimpleCursorAdapter whenever observed content changes; the adapter arrives later
 * through setListener, and changes before that are ignored.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;

public class MessageListContentObserver extends ContentObserver {

	private static final String TAG = MessageListContentObserver.class
			.getName();

	private Context mContext;
	private SimpleCursorAdapter mAdapter;

	public MessageListContentObserver(Context context) {
		// new Handler() binds to the constructing thread's Looper, so onChange runs on that
		// thread.
		super(new Handler());
		mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {

		if (mAdapter != null && mContext != null) {

			mAdapter.notifyDataSetChanged();
		}
	}

	public void setListener(SimpleCursorAdapter mAdapter2) {
		mAdapter = mAdapter2;
	}

}
