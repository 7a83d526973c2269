package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Answer of looking up which phone contacts use the app; status 0 is success.
 */
public class FriendContactsModel {

	public int status;

	public ArrayList<FriendContactItem> result;

	/**
	 * A contact who uses the app, as FriendData stores it in the *_new columns of the friend
	 * table. is_friend is non-zero once the friendship exists; is_quested is true once a friend
	 * request was sent.
	 */
	public static class FriendContactItem {
		public String user_id;
		public String mobile;
		public String loginname;
		public String profile_image_url;
		public int gender;
		public String edu_school;
		public String edu_grade;
		public int is_friend;
		public boolean is_quested;
	}
}
