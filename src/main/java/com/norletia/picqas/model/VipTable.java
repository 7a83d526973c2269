/*
 * Holds the viplist table name, its content URI and column names; the eleven column names are the
 * same as VipHistoryModel.VipItem's field names, e.g. "goldType" and "feePerHourDesc".
 */
package com.norletia.picqas.model;

import android.net.Uri;

public class VipTable {
	public static final String TABLE_NAME = "viplist";
	
	public static final class Columns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri VIPURL = Uri
				.parse("content://com.norletia.picqas/viplist");
		
		public static final String _ID = "_id";
		
		/**
		 * Column "time" matches VipItem.time, which is a string there.
		 */
		public static final String VIP_TIME="time";
		public static final String VIP_GOLDTYPE="goldType";
		public static final String VIP_TEACHERNAME="teacherName";
		public static final String VIP_TEACHERMOBILE="teacherMobile";
		public static final String VIP_FEEPERHOURDESC="feePerHourDesc";
		public static final String VIP_SALESNAME="salesName";
		public static final String VIP_SALESMOBILE="salesMobile";
		public static final String VIP_PAY="pay";
		public static final String VIP_DURATIONDESC="durationDesc";
		public static final String VIP_PAYTYPE="payType";
		public static final String VIP_DESCRIPTION="description";
		
	}
	
	
}
