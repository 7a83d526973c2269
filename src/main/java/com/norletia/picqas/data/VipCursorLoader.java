/*
 * Loads VIP history rows in the background for a loader by querying VipTable.Columns.VIPURL with a
 * fixed column list and no selection or sort order.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.VipTable;

public class VipCursorLoader extends CursorLoader {
	private Context mContext;
	/**
	 * The trailing numbers give each name's column index in the loaded cursor.
	 */
	public static String[] vipProjection = { "_id", // 0
			"description", // 1

			"durationDesc", // 2

			"feePerHourDesc", // 3

			"goldType", // 4

			"salesMobile", // 5

			"salesName", // 6

			"pay", // 7

			"payType", // 8

			"teacherMobile", // 9

			"teacherName", // 10

			"time", // 11
	};

	public VipCursorLoader(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected Cursor onLoadInBackground() {

		return mContext.getContentResolver().query(VipTable.Columns.VIPURL,
				vipProjection, null, null, null);

	}
}
