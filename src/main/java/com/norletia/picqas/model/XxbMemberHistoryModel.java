package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result} of a page of the membership history. status 0 is success.
 */
public class XxbMemberHistoryModel {

	public int status;

	public String msg;

	public XxbMemberHistoryResult result;

	/**
	 * pageno 1 is the first page.
	 */
	public class XxbMemberHistoryResult {
		public int pageno;
		public ArrayList<ChargeHistoryItem> data;
	}

	/**
	 * One membership period. startDate and endDate are millisecond timestamps. phoneNum is the
	 * invite code entered for it, empty when none was entered yet.
	 */
	public class ChargeHistoryItem {
		public String id;
		public long startDate;
		public long endDate;
		public String phoneNum;
	}
}
