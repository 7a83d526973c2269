/*
 * Response holder for a paged VIP history: VipResult gives total count, page number and a list of
 * VipItem records.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class VipHistoryModel {
	
	public String msg;
	
	public int status;
	
	public VipResult result;
	
	/**
	 * Inner classes are not static, so each instance is tied to an enclosing VipHistoryModel.
	 */
	public class VipResult{
		public int totalcount;
		
		public int pageno;
		
		public ArrayList<VipItem> data;
		
	}
	public class VipItem{
		public String teacherName;
		public String teacherMobile;
		public String salesName;
		public String salesMobile;
		public String goldType;
		public String time;
		public String feePerHourDesc;
		public String pay;
		public String durationDesc;
		public String payType;
		public String description;
	}
}
