package com.norletia.picqas.model;

/**
 * A user's card: profile, counts, whether the current user may praise them, and the friend
 * request state in both directions. The "true"/"false" flags are Strings.
 */
public class SupportDetailV2 {

	public SupportDetailResult result;

	public class SupportDetailResult {
		/**
		 * The user's profile. It carries the same keys as a rank-list row.
		 */
		public RankListItem user_info;
		public UserCount user_count;
		public Support support;
		/**
		 * Request from this user to the current user.
		 */
		public FriendRequest from_request;
		/**
		 * Request from the current user to this user.
		 */
		public FriendRequest to_request;
	}

	/**
	 * Both counts are decimal strings.
	 */
	public class UserCount {
		public String friends_count;
		public String supports_count;
	}

	public class Support {
		/**
		 * "true" while the current user may still praise this user; set to "false" in place after
		 * a praise.
		 */
		public String can_support;
	}

	public class FriendRequest {
		/**
		 * "true" when such a request is pending.
		 */
		public String has_quest;
		/**
		 * Id of the pending request, used to accept it.
		 */
		public String request_id;
	}
}
