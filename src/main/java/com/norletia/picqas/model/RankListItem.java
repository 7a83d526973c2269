package com.norletia.picqas.model;

import java.io.Serializable;

/**
 * One user in a friend list or rank list. Serializable because it travels in the "frienddetail"
 * intent extra. Every field is a String; the counts are decimal strings that the lists bump in
 * place (supports_count after a praise).
 */
public class RankListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String user_id;

	public String loginname;

	public String profile_image_url;

	/**
	 * "1" boy, "2" girl; any other value shows no gender.
	 */
	public String gender;

	public String edu_school;

	public String edu_grade;

	/**
	 * "true" when this user is already a friend of the current user.
	 */
	public String is_friend;

	public String friends_count;

	public String supports_count;

	public String buy_exersize_count;

	public String follow_count;

	public String enter_topic_count;
}
