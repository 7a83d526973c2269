package com.norletia.picqas.model;

/**
 * Friend-request and praise counts of the current user. FindFriendFragment reads count, a decimal
 * string; TabMineFragment reads requestCount, supportCount and message.
 */
public class WhoAddAmountModel {

	public WhoAddAmountResult result;

	public class WhoAddAmountResult {
		public String count;
		public int requestCount;
		public int supportCount;
		/**
		 * Tip text sent with the counts.
		 */
		public String message;
	}
}
