package com.norletia.picqas.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.BaseAdapter;

import com.norletia.picqas.util.Debug;

public class SubjectDetailContentObserver extends ContentObserver {
	private Context context;
	private BaseAdapter newAdapter;
	private SimpleCursorAdapter adapter;
	private final String TAG=SubjectDetailContentObserver.class.getName();

	public SubjectDetailContentObserver(Context context) {
		super(new Handler());
		this.context = context;

	}

	/**
	 * 刷新已设置的适配器
	 */
	public void onChange() {
		// This takes no argument, so it does not override ContentObserver.onChange(boolean);
		// onChange(boolean) below calls it. It does nothing until setListener has supplied an
		// adapter.
		Debug.e(TAG,"onChange is ca");
		if (context != null) {
			if(newAdapter!=null)
				newAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onChange(boolean selfChange) {
		onChange();
	}

	public void setListener(BaseAdapter	adapter){
		this.newAdapter=adapter;
	}
}
