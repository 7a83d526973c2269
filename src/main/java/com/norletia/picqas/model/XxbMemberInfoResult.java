package com.norletia.picqas.model;

/**
 * Envelope {status, msg, result} of the user's membership. status 0 is success, -2 fails without
 * a toast.
 */
public class XxbMemberInfoResult {

	public int status;

	public String msg;

	public XxbMemberInfoModel result;

	/**
	 * vip_expire_time is a millisecond timestamp; vip_type is the numeric membership type.
	 */
	public class XxbMemberInfoModel {
		public long vip_expire_time;
		public int vip_type;
	}
}
