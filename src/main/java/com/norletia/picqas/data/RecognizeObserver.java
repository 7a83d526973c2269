/*
 * Forwards each content change notification to an API listener, calling onSuccess(null) on the UI
 * thread of the Activity given as context.
 */
package com.norletia.picqas.data;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.norletia.picqas.NewEducationFragment;
import com.norletia.picqas.api.BaseApi;

public class RecognizeObserver extends ContentObserver {

	private Context context;
	private NewEducationFragment fragment;
	private BaseApi.APIListener mListner;

	public RecognizeObserver(Context context,
			BaseApi.APIListener mListener) {
		// new Handler() binds to the constructing thread's looper, so the observer must be created
		// on a thread that has one.
		super(new Handler());
		this.context = context;
        this.mListner = mListener;
	}

	@Override
	public void onChange(boolean selfChange) {
		// The context is cast to Activity, so any other Context type throws ClassCastException on
		// the first change.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					    mListner.onSuccess(null);
				}
			});
		}
		super.onChange(selfChange);
	}
}
