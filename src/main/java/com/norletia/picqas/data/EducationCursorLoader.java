/*
 * Background loader that queries the Problem content URI for rows whose status is not 0, newest
 * timestamp first. It limits rows to one kind unless the filter is 9, and the filter is chosen by
 * the constructor or setClassFilter.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.Problem;

public class EducationCursorLoader extends CursorLoader {

	// 9 means all subjects
	private volatile int mClassFilter = 9;

	private Context mContext;

	public EducationCursorLoader(Context context, int classFilter) {
		super(context);
		mContext = context;
		this.mClassFilter = classFilter;
	}

	public static String[] mContactProjection = { "_id",
			"user_name", "image_path",
			"image_uuid", "qid",
			"id", "kind",
			"image_url", "status",
			"content", "timeStamp",
			"statusCode", "hasAudio",
			"hasNewAudio", "isPay",
			"isNew", "reason",
			"newAudioQuestionId",
			"is_selected", "audioType" };

	/**
	 * Only changes the field; the new filter is used by the next background load, not one already
	 * running.
	 */
	public synchronized void setClassFilter(int classKind) {
		mClassFilter = classKind;
	}

	@Override
	protected Cursor onLoadInBackground() {
		String order = "timestamp DESC";
		String condition = "kind = ? and status != 0";

		Cursor cursor;

		// Example: filter 3 gives selection "kind = ? and status != 0" with args {"3"}; filter 9
		// drops the kind clause and passes null args because no placeholder remains.
		if (mClassFilter == 9) {
			condition = "status != 0";
			cursor = mContext.getContentResolver().query(Problem.Columns.URI,
					mContactProjection, condition, null, order);

		} else {
			String kind = String.valueOf(mClassFilter);
			String[] condition_args = { kind };
			cursor = mContext.getContentResolver().query(Problem.Columns.URI,
					mContactProjection, condition, condition_args, order);
		}
		return cursor;
	}

}
