/*
 * Content observer that, on each change notification, refreshes an attached cursor adapter and
 * then calls an optional host callback; either target may be left unset and is then skipped. Its
 * Handler is created on the constructing thread, which therefore needs a Looper.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;

public class FavoriteContentObserver extends ContentObserver {
	
	public  interface DBNotifier{
		public void onNotify();
	}

	private Context mContext;
	private SimpleCursorAdapter mAdapter;
	private DBNotifier mHost;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public FavoriteContentObserver(Context context) {
		super(new Handler());
		mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		
		if(mAdapter!=null && mContext!=null){
			mAdapter.notifyDataSetChanged();
		}
		if(mHost!=null){
			mHost.onNotify();
		}

	}
	
	public void setListener(SimpleCursorAdapter adapter){
		mAdapter = adapter;
	}
	
	public void setHost(DBNotifier notifier){
		mHost = notifier;
	}
	
}
