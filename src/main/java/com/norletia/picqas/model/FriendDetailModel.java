package com.norletia.picqas.model;

/**
 * Envelope {status, result} of a friend's home page header. status is a String, "0" on success.
 */
public class FriendDetailModel {

	public String status;

	public FriendDetail result;

	/**
	 * topicCount and followCount are decimal strings such as "0".
	 */
	public class FriendDetail {
		/**
		 * The friend's profile. It carries the same keys as a rank-list row.
		 */
		public RankListItem user_info;
		public UserCount user_count;
		public Support support;
		/**
		 * The friend's newest post, null when there is none.
		 */
		public LastTopic lastTopic;
		public String topicCount;
		public String followCount;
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
		 * "true" while the current user may still praise this friend.
		 */
		public String can_support;
	}
}
