/*
 * Plain holder for one student's public profile that keeps every value as a String, the counts and
 * the follow flag included; fields use the JSON key names while accessors use camelCase.
 */
package com.norletia.picqas.data;

public class DynamicStudent {

	/**
	 * { "profile_image_url": 头像图片地址, "loginname": 姓名, "gender": 性别,
	 * "edu_school": 班级, "edu_grade": 年级, "is_friend": 是否关注,
	 * "friends_count": 关注数, "supports_count": 粉丝数 }
	 */

	private String id;
	private String profile_image_url;
	private String loginname;
	private String gender;
	private String edu_school;
	private String edu_grade;
	/**
	 * Kept as text, so callers compare the string value rather than a boolean.
	 */
	private String is_friend;
	/**
	 * Counts are stored unparsed, so convert them before any arithmetic; both stay null until set.
	 */
	private String friends_count;
	private String supports_count;

	/**
	 * The student's user id (JSON "_id" or "user_id").
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProfileImageUrl() {
		return profile_image_url;
	}

	public void setProfileImageUrl(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getLoginName() {
		return loginname;
	}

	public void setLoginName(String loginname) {
		this.loginname = loginname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEduSchool() {
		return edu_school;
	}

	public void setEduSchool(String edu_school) {
		this.edu_school = edu_school;
	}

	public String getEduGrade() {
		return edu_grade;
	}

	public void setEduGrade(String edu_grade) {
		this.edu_grade = edu_grade;
	}

	public String getIsFriend() {
		return is_friend;
	}

	public void setIsFriend(String is_friend) {
		this.is_friend = is_friend;
	}

	/**
	 * Reads friends_count; the accessor name drops the plural the field uses.
	 */
	public String getFriendCount() {
		return friends_count;
	}

	public void setFriendCount(String friends_count) {
		this.friends_count = friends_count;
	}

	/**
	 * Reads supports_count, likewise without the plural.
	 */
	public String getSupportCount() {
		return supports_count;
	}

	public void setSupportCount(String supports_count) {
		this.supports_count = supports_count;
	}

}
