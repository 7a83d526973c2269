package com.norletia.picqas.model;

/**
 * One user in the who-added-me, who-praised-me or nearby lists. supportTime and
 * request_detail.time are millisecond timestamps written as decimal strings. distance is also a
 * String: the nearby list asks for its next page from the last row's distance.
 */
public class WhoAddItem {

	/**
	 * The user's profile. It carries the same keys as a rank-list row.
	 */
	public RankListItem user_info;

	public UserCount user_count;

	public RequestDetail request_detail;

	public String supportTime;

	public String distance;

	/**
	 * Both counts are decimal strings.
	 */
	public class UserCount {
		public String friends_count;
		public String supports_count;
	}

	public class RequestDetail {
		/**
		 * Id of the friend request, used to accept it.
		 */
		public String request_id;
		public String time;
	}
}
