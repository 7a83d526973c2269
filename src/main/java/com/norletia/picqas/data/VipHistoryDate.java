/*
 * Stores VIP history entries through the content resolver at VipTable.Columns.VIPURL. insertDB
 * maps one item's fields to the same column names that VipCursorLoader projects and VipAdapter
 * reads, and deleteAll clears the table.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;

import com.norletia.picqas.model.VipHistoryModel;
import com.norletia.picqas.model.VipTable;

public class VipHistoryDate {

	/**
	 * Inserts without checking for an existing entry, so the same item passed twice gives two
	 * rows.
	 */
	public static void insertDB(Context context, VipHistoryModel.VipItem item) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("description", item.description);
		initialValues.put("durationDesc", item.durationDesc);
		initialValues.put("feePerHourDesc", item.feePerHourDesc);
		initialValues.put("goldType", item.goldType);
		initialValues.put("pay", item.pay);
		initialValues.put("payType", item.payType);
		initialValues.put("salesMobile", item.salesMobile);
		initialValues.put("salesName", item.salesName);
		initialValues.put("teacherMobile", item.teacherMobile);
		initialValues.put("teacherName", item.teacherName);
		initialValues.put("time", item.time);

		context.getContentResolver().insert(VipTable.Columns.VIPURL,
				initialValues);
	}

	/**
	 * Returns the number of rows the provider reports deleted.
	 */
	public final static int deleteAll(Context context) {

		int count = context.getContentResolver().delete(VipTable.Columns.VIPURL,
				null, null);

		return count;
	}

}
